/*
 * Holds RangeEntry spans in a Vector kept in the order comesAfter defines: addRange merges a span
 * into the first entry it overlaps or inserts it in order, inRange tests whether one stored entry
 * contains a span, and clear empties the list.
 */
import java.util.Vector;

class RangeTable {
    public RangeTable() { }

    Vector vec = new Vector(100);
    
    public void addRange(int x, int width) {
        RangeEntry entry = new RangeEntry(x, width);
        for (int i = 0; i < vec.size(); i++) {
	    RangeEntry search_entry = (RangeEntry)vec.elementAt(i);
	    if (search_entry.overlaps(entry)) {
	        search_entry.merge(entry);
		// One merge can bridge the gaps to the next entries, so each neighbour it now reaches is
		// folded in too.
		while (i < vec.size() - 1) {
		    RangeEntry merge_entry = (RangeEntry)vec.elementAt(i + 1);
		    if (search_entry.overlaps(merge_entry)) {
		        search_entry.merge(merge_entry);
			vec.removeElementAt(i + 1);
		    } else {
		        break;
		    }
		}
		return;
	    }
	    if (search_entry.comesAfter(entry)) {
	        vec.insertElementAt(entry,i);
		return;
	    }
	}
	vec.addElement(entry);
	return;
    }

    public boolean inRange(int x, int width) {
        RangeEntry entry = new RangeEntry(x, width);
        for (int i = 0; i < vec.size(); i++) {
	    RangeEntry search_entry = (RangeEntry)vec.elementAt(i);
	    // True only when a single stored entry contains the whole span; a span reaching across two
	    // separate entries gives false.
	    if (entry.isSubrangeOf(search_entry)) {
	        return true;
	    }
	}
	return false;
    }

    public void clear() {
        vec.removeAllElements();
    }
}
