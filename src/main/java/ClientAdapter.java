/*
 * Each getter reloads the whole file into a new Project and reads one key from it, so a change to
 * the file is seen on the next call.
 */
import java.io.FileInputStream;
import java.io.IOException;

// The cockpit's settings, read from the key=value file named by -cockpit each time one is asked.
public class ClientAdapter {
    protected String file_name;

    public ClientAdapter(String file_name) {
        this.file_name = file_name;
    }

    protected Project getSettings() throws IOException {
        Project settings = new Project();
        FileInputStream input = new FileInputStream(file_name);
        settings.load(input);
        input.close();
        return settings;
    }

    public boolean getUsingClearCase() throws IOException {
        // A missing key reads as false here and as "" from the string getters, by Project's
        // defaults; a file that cannot be opened or read throws IOException to the caller.
        return getSettings().getBoolean("using_clearcase");
    }

    public String getClearCaseView() throws IOException {
        return getSettings().getString("clearcase_view");
    }

    public boolean getUsingSetupScript() throws IOException {
        return getSettings().getBoolean("using_setup_script");
    }

    public String getServerRootPath() throws IOException {
        return getSettings().getString("server_root_path");
    }

    public String getSetupScriptPath() throws IOException {
        return getSettings().getString("setup_script_path");
    }
}
