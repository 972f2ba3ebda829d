import java.util.Hashtable;

// The names of the virtual groups that the server lists, by group number.
public class Database {
    static Hashtable virtual_group_names = new Hashtable();

    public static void clearVirtualGroupNames() {
        virtual_group_names.clear();
    }

    public static void setVirtualGroupName(String name, int group) {
        // A group listed again replaces its earlier name.
        virtual_group_names.put(Integer.valueOf(group), name);
    }
}
