// The range [x, x + width) of a RangeTable.
class RangeEntry {
    int x;
    int width;

    public RangeEntry(int x, int width) {
        this.x = x;
        this.width = width;
    }

    // Also true when one range ends where the other starts.
    public boolean overlaps(RangeEntry entry) {
        // [0, 5) and [5, 8) overlap here, and merging them gives [0, 8).
        return x <= entry.x + entry.width && entry.x <= x + width;
    }

    // This becomes the union of both ranges.
    public void merge(RangeEntry entry) {
        int end = Math.max(x + width, entry.x + entry.width);
        x = Math.min(x, entry.x);
        width = end - x;
    }

    public boolean comesAfter(RangeEntry entry) {
        // True when this range starts at or after the other one's end.
        return x >= entry.x + entry.width;
    }

    public boolean isSubrangeOf(RangeEntry entry) {
        return x >= entry.x && x + width <= entry.x + entry.width;
    }
}
