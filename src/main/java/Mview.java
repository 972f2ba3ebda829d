/*
 * Starts the client and holds the session state that other classes read through static getters:
 * the Comm, the Project, both data streams, the connected flag and the password. main parses the
 * arguments and builds the window and its dialogs. Given a project file, it loads that file and
 * opens the connect dialog with auto_connect set. loadNewProject and UpdateAreaViews show or hide
 * the views to match the project, and fatalError closes both streams and returns the window to Not
 * Connected.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

// The main window: the File menu, one view per project area plus the single view, and a status
// line. Command line: [-cockpit FILE] [-password PW] [PROJECT.mvw]
public class Mview extends Frame implements MviewDef, ActionListener {
    static Mview mview;
    static Comm comm;
    static Project project;
    static GPAHelp help;
    static InstDialog inst_dialog;
    static DataInputStream read_stream;
    static CommWriteStream write_stream;
    /**
     * Marked volatile, so a change made on one thread is seen by reads on another.
     */
    static volatile boolean connected;
    static boolean auto_connect;
    static String password;
    static String current_dir;
    /**
     * Set only when -cockpit is given, and isInCockpit tests exactly this.
     */
    public static ClientAdapter client_adapter;
    public static MiscUtils utils = new MiscUtils();

    ConnectDialog connect_dialog;
    MenuItem connect_item = new MenuItem("Connect...");
    MenuItem instrument_item = new MenuItem("Instrument...");
    MenuItem exit_item = new MenuItem("Exit");
    Label status1 = new Label("Not Connected");
    Panel view_panel = new Panel(new FlowLayout());
    Vector area_views = new Vector();
    /**
     * Field initialisers run in order, so view_panel already exists; the single view is added to
     * the panel before any area view.
     */
    Label single_view = newView("Single View");

    public Mview() {
        super("Mview");
        Menu file_menu = new Menu("File");
        file_menu.add(connect_item);
        file_menu.add(instrument_item);
        file_menu.addSeparator();
        file_menu.add(exit_item);
        connect_item.addActionListener(this);
        instrument_item.addActionListener(this);
        exit_item.addActionListener(this);
        MenuBar menu_bar = new MenuBar();
        menu_bar.add(file_menu);
        setMenuBar(menu_bar);
        add("Center", view_panel);
        add("South", status1);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        setSize(640, 400);
    }

    public static void main(String args[]) {
        comm = new Comm();
        project = new Project();
        connected = false;
        auto_connect = false;
        password = null;
        current_dir = "";
        client_adapter = null;
        String project_file = null;
        for (int i = 0; i < args.length; i++) {
            // An option that takes a value reads args[++i]; if it is the last argument, that index
            // is past the end and ArrayIndexOutOfBoundsException is thrown.
            if (args[i].equals("-cockpit")) {
                client_adapter = new ClientAdapter(args[++i]);
            } else if (args[i].equals("-password")) {
                password = args[++i];
            } else {
                // Any other argument is the project file; when several are given, the last one is
                // used.
                project_file = args[i];
            }
        }
        mview = new Mview();
        // Help and the instrument dialog are built after mview, because both take it as their
        // parent.
        help = new GPAHelp(mview);
        inst_dialog = new InstDialog(mview);
        mview.setVisible(true);
        // A project given at start is loaded and connected to at once.
        if (project_file != null) {
            try {
                FileInputStream input = new FileInputStream(project_file);
                project.load(input);
                input.close();
            } catch (IOException e) {
                ErrorDialog.show("Failed to open project file " + project_file);
                // After a failed load nothing is connected to and auto_connect stays false.
                return;
            }
            // Only the file's own name is kept, so projects/demo.mvw gives demo.mvw, which
            // loadNewProject puts in the title.
            project.setString("project_name", new File(project_file).getName());
            auto_connect = true;
            mview.openConnectDialog();
        }
    }

    void openConnectDialog() {
        if (connect_dialog == null) {
            // Built once on first use; later calls reshow the same dialog.
            connect_dialog = new ConnectDialog(this, "Connect to Host System", false, "mview-server");
        }
        connect_dialog.setVisible(true);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == connect_item) {
            openConnectDialog();
        } else if (event.getSource() == instrument_item) {
            inst_dialog.setVisible(true);
        } else {
            // Only three items have this listener, so anything else is Exit.
            System.exit(0);
        }
    }

    public static boolean getConnectedState() {
        return connected;
    }

    public void setConnectedState(boolean state) {
        connected = state;
    }

    public static boolean getAutoConnect() {
        return auto_connect;
    }

    public static void clearAutoConnect() {
        auto_connect = false;
    }

    public static Comm getComm() {
        return comm;
    }

    public static Project getProject() {
        return project;
    }

    public static GPAHelp getGPAHelp() {
        return help;
    }

    public static InstDialog getInstDialog() {
        return inst_dialog;
    }

    public static CommWriteStream getWriteStream() {
        return write_stream;
    }

    public void setWriteStream(CommWriteStream stream) {
        write_stream = stream;
    }

    public void setReadStream(DataInputStream stream) {
        read_stream = stream;
    }

    public static boolean isInCockpit() {
        return client_adapter != null;
    }

    public static boolean hasPassword() {
        return password != null;
    }

    public static String getPassword() {
        return password;
    }

    public static void setCurrentDir(String dir) {
        current_dir = dir;
    }

    // An editable text field is given a white background, so it stands out on the grey dialogs.
    public static void adjustTextComponent(TextField field) {
        if (field.isEditable()) {
            field.setBackground(Color.white);
        }
    }

    public void setStatus1Text(String text) {
        status1.setText(text);
    }

    // End the session: the data streams are closed, which makes the server exit.
    public void fatalError() {
        // A stream is closed only if it was set. If closing the read stream fails, the write
        // stream is not closed, but the state below is reset either way.
        try {
            if (read_stream != null) {
                read_stream.close();
            }
            if (write_stream != null) {
                write_stream.close();
            }
        } catch (IOException e) {
            ErrorDialog.show("Cannot close the connection: " + e);
        }
        setConnectedState(false);
        setStatus1Text("Not Connected");
    }

    // Apply the current project to the window: its name in the title, its views shown.
    public void loadNewProject() {
        setTitle("Mview - " + project.getString("project_name"));
        // The current visibility of each area is captured first, so that UpdateAreaViews toggles
        // only the views that differ from the project.
        boolean shown[] = new boolean[area_views.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = getAreaView(i).isVisible();
        }
        UpdateAreaViews(shown, single_view.isVisible());
    }

    // Show or hide each view whose visibility changed from the old values to the project's.
    public void UpdateAreaViews(boolean old_areas[], boolean old_stack) {
        boolean areas[] = project.getBooleanArray("area_visible");
        // Loops to the length of the longer array. With old {true, true} and new {false}, area 0
        // is hidden and so is area 1, which lies past the new list.
        for (int i = 0; i < Math.max(areas.length, old_areas.length); i++) {
            boolean visible = i < areas.length && areas[i];
            if (visible != (i < old_areas.length && old_areas[i])) {
                getAreaView(i).setVisible(visible);
            }
        }
        if (project.getBoolean("single_visible") != old_stack) {
            // The new value is the negation of the old one, which equals the project's value
            // because the two differ.
            single_view.setVisible(!old_stack);
        }
        // Lays the panel out again after views appear or disappear.
        validate();
    }

    Label getAreaView(int area) {
        // Creates the missing views up to the index asked for, numbered from 1: asking for area 2
        // on an empty list makes Area 1, Area 2 and Area 3.
        while (area_views.size() <= area) {
            area_views.addElement(newView("Area " + (area_views.size() + 1)));
        }
        return (Label) area_views.elementAt(area);
    }

    Label newView(String name) {
        Label view = new Label(name, Label.CENTER);
        view.setBackground(Color.white);
        // A new view stays hidden until the project marks it visible.
        view.setVisible(false);
        view_panel.add(view);
        return view;
    }
}
