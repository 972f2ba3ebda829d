/*
 * Drives Mview end to end against real login daemons on this machine, checking the status line,
 * the error dialog and files in the mview home after each step. A test usually writes or deletes
 * the registration file first, because that file decides whether a connect goes on to the
 * RegisterDialog. It then connects through the dialog's OK button or the Enter key, asserts, and
 * calls fatalError, so that the next connect in the same test starts from a disconnected state.
 * Work the server answers to later, such as error lines or its own exit, is awaited with waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

// Connects to this machine's exec daemons and the server stand-in, as the user mview
// (stubs/setup.sh). Run as root, so that rsh can use a reserved port.
public class HostTest extends MviewCase {
    static final File HOME = new File("/home/mview");
    /**
     * Once registration is done, this file holds the name and company as "name, company\n".
     */
    static final File REGISTRATION = new File(HOME, ".mview-registration");

    /**
     * True writes a non-empty file, so a connect skips registration; false deletes it and ignores
     * the result, so a file that is already absent is fine.
     */
    static void registered(boolean yes) throws Exception {
        if (yes) {
            Files.writeString(REGISTRATION.toPath(), "test\n");
        } else {
            REGISTRATION.delete();
        }
    }

    // Fill in the Connect dialog and click OK.
    static void connect(ConnectDialog dialog, String host, String password) {
        dialog.text_hostname.setText(host);
        dialog.text_username.setText("mview");
        dialog.text_password.setText(password);
        // Button id 1 is OK.
        click(dialog.panel_buttons, 1);
    }

    /**
     * Starts Mview with no arguments, connects to this machine, and returns Mview.mview so callers
     * can check its status line straight away.
     */
    static Mview connect(String password) {
        connect(openConnectDialog(), "localhost", password);
        return Mview.mview;
    }

    @Test
    public void connectsWithAndWithoutPassword() throws Exception {
        registered(true);
        // The project supplies host and user, and -password supplies the password, so start opens
        // a filled-in Connect dialog.
        File project = file(tempDir(), "auto.mvw", "hostname=localhost\nusername=mview\nsingle_visible=true\n");
        Mview mview = start("-password", "mview", project.getPath());
        ConnectDialog dialog = mview.connect_dialog;
        // Enter in the password field connects, by rexec.
        dialog.text_password.dispatchEvent(new ActionEvent(dialog.text_password, ActionEvent.ACTION_PERFORMED, ""));
        // Connecting also sets the current directory to the user's home and adds the user's group
        // as entry 1.
        assertEquals("Connected", mview.status1.getText());
        assertEquals("/home/mview", Mview.current_dir);
        assertEquals("mview", Database.virtual_group_names.get(1));
        assertEquals("Mview - auto.mvw", mview.getTitle());
        assertTrue(mview.single_view.isVisible());
        // A second OK while connected only reports an error and opens no new connection.
        click(dialog.panel_buttons, 1);
        assertEquals(List.of("Already connected to server"), errors());
        mview.fatalError();

        // Cleared so that the check of entry 1 below can't pass on the value left by the first
        // connection.
        Database.clearVirtualGroupNames();
        // The same dialog is reused after fatalError, now with an empty password, which must still
        // connect.
        connect(dialog, "localhost", "");
        assertEquals("Connected", mview.status1.getText());
        assertEquals("mview", Database.virtual_group_names.get(1));
        mview.fatalError();
    }

    @Test
    public void failedConnectionsAreReported() throws Exception {
        Mview mview = connect("wrong");
        assertEquals("Not Connected", mview.status1.getText());
        // A bad password reaches the daemon and is refused; the whole message text is checked.
        assertEquals(List.of("Connection failed: java.io.IOException: Login refused by localhost"), errors());
        // Nothing listens on 512 over IPv6 (stubs/setup.sh).
        connect(mview.connect_dialog, "::1", "mview");
        assertEquals("Not Connected", mview.status1.getText());
        // Index 1, because the first failure is still listed: messages pile up in the open error
        // dialog until start hides it.
        assertTrue(errors().get(1).startsWith("Error making connection: java.net.ConnectException"));
    }

    @Test
    public void firstConnectRegisters() throws Exception {
        // With no registration file, a successful connect is followed by the RegisterDialog.
        registered(false);
        Mview mview = connect("mview");
        assertEquals("Connected", mview.status1.getText());
        assertFalse(Mview.getAutoConnect());
        RegisterDialog register = shown(RegisterDialog.class);
        // OK with empty name and company is rejected, and the dialog stays usable.
        register.MultiButton_Clicked(1);
        assertEquals(List.of("You must provide your name and company"), errors());
        register.text_name.setText("Ann Lee");
        register.text_company.setText("Acme");
        Database.clearVirtualGroupNames();
        register.MultiButton_Clicked(1);
        // The registration is written as the two fields joined by a comma and ended with a
        // newline.
        assertEquals("Ann Lee, Acme\n", Files.readString(REGISTRATION.toPath()));
        assertEquals("mview", Database.virtual_group_names.get(1));
        mview.fatalError();

        // The file now exists, so this connect shows no RegisterDialog.
        connect("");
        assertNull(shown(RegisterDialog.class));
        Mview.mview.fatalError();

        // On Windows the plain reply registers at once.
        registered(false);
        String os_name = System.getProperty("os.name");
        // OS.isWindows reads this property; the finally block restores it even if connect throws,
        // so later tests see the real platform.
        System.setProperty("os.name", "Windows 10");
        try {
            mview = connect("mview");
        } finally {
            System.setProperty("os.name", os_name);
        }
        assertEquals("Connected", mview.status1.getText());
        assertNull(shown(RegisterDialog.class));
        // On that path the file holds only a newline, with no name or company.
        assertEquals("\n", Files.readString(REGISTRATION.toPath()));
        mview.fatalError();
    }

    @Test
    public void serverMessagesWhileConnected() throws Exception {
        registered(true);
        Mview mview = connect("mview");
        WritePacket packet = Mview.getWriteStream().getWritePacket();
        // Opcode 99 gets a packet of its own; the server answers it with an error line, which
        // arrives later, hence the wait.
        packet.setNewPacket((byte) 99);
        packet.sendPacket(Mview.getWriteStream());
        waitFor("the server's error line", () -> errors().contains("Unknown request 99"));

        byte sequence = mview.connect_dialog.sendClientInfoPacket(Mview.getWriteStream());
        // Passing one past the sequence just sent makes the reply mismatch: it is reported as a
        // bad packet and the connection is dropped, so the status goes back to Not Connected.
        mview.connect_dialog.doRegisterCallback(sequence + 1);
        assertTrue(errors().get(1).startsWith("Bad packet from server: opcode 23, sequence " + sequence));
        assertEquals("Not Connected", mview.status1.getText());

        mview = connect("mview");
        // Kills the server process of user mview from outside, so the client sees the exit without
        // having asked for it.
        new ProcessBuilder("pkill", "-u", "mview", "-f", "mview-server").start().waitFor();
        waitFor("the server's exit", () -> errors().contains("Server exited unexpectedly"));
        assertFalse(Mview.getConnectedState());
        assertEquals("Not Connected", mview.status1.getText());
        // Once the server is gone, reading the old stream fails.
        assertThrows(IOException.class, () -> Mview.read_stream.read());
    }

    @Test
    public void cockpitPassesViewAndScript() throws Exception {
        registered(true);
        File root = tempDir();
        file(root, "setup.sh", "echo setup ran\n");
        // The setup script path is a Windows-style path, while the only setup.sh written is the
        // one under server_root_path; the test expects that script's output.
        File cockpit = file(tempDir(), "cockpit", "using_clearcase=true\nclearcase_view=dev view\n"
                            + "using_setup_script=true\nserver_root_path=" + root
                            + "\nsetup_script_path=C:\\scripts\\setup.sh\n");
        Mview mview = start("-cockpit", cockpit.getPath());
        Vector output = new Vector();
        Vector error_output = new Vector();
        // The subclass records each line and then calls the parent, so the dialog's own handling
        // still runs.
        ConnectDialog dialog = new ConnectDialog(mview, "Connect", false, "mview-server") {
            public void processOutputLine(String line) {
                output.addElement(line);
                super.processOutputLine(line);
            }

            public void processErrorLine(String line) {
                error_output.addElement(line);
                super.processErrorLine(line);
            }
        };
        connect(dialog, "localhost", "mview");
        assertEquals("Connected", mview.status1.getText());
        assertEquals(List.of("setup ran"), output);
        // The view name keeps its space in the message; the line comes from the server's error
        // output, so it is awaited.
        waitFor("the view message", () -> error_output.contains(
            "Cannot set ClearCase view dev view: there is no ClearCase here"));
        mview.fatalError();
    }

    @Test
    public void instrumentAndReinstrument() throws Exception {
        registered(true);
        // An empty application file in the home directory; its .instrumented partner is deleted so
        // that the first OK instruments rather than re-instruments.
        File app = file(HOME, "test-app", "");
        new File(HOME, "test-app.instrumented").delete();
        Mview mview = connect("mview");
        InstDialog dialog = Mview.getInstDialog();
        mview.actionPerformed(new ActionEvent(mview.instrument_item, ActionEvent.ACTION_PERFORMED, ""));
        // The path field starts as the connection's current directory with a trailing slash.
        assertEquals("/home/mview/", dialog.text_path.getText());
        dialog.text_path.setText("");
        dialog.MultiButton_Clicked(1);
        dialog.text_path.setText("/home/mview/no-app");
        dialog.MultiButton_Clicked(1);
        // An empty path and a path missing on the host are each rejected, and both messages stay
        // listed.
        assertEquals(List.of("You must provide the path of the application",
                             "No such application on the host: /home/mview/no-app"), errors());

        dialog.text_path.setText(app.getPath());
        dialog.MultiButton_Clicked(1);
        assertEquals("Instrumented /home/mview/test-app", mview.status1.getText());
        assertFalse(dialog.isShowing());

        // OK again with the same path asks first, in a ReinstDialog.
        dialog.MultiButton_Clicked(1);
        ReinstDialog reinst = shown(ReinstDialog.class);
        // Saved to check that reopening the dialog keeps the same layout.
        Rectangle layout = reinst.label1.getBounds();
        reinst.actionPerformed(new ActionEvent(reinst.noButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("/home/mview/test-app left as it was", mview.status1.getText());
        assertFalse(reinst.isShowing());

        // Reopened after No, so the Yes path can be tried on the same dialog.
        dialog.MultiButton_Clicked(1);
        assertTrue(reinst.isShowing());
        assertEquals(layout, reinst.label1.getBounds());
        reinst.actionPerformed(new ActionEvent(reinst.yesButton, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("Re-instrumented /home/mview/test-app", mview.status1.getText());
        assertFalse(reinst.isShowing());

        mview.fatalError();
        // After fatalError, instrumenting reports that there is no connection.
        dialog.MultiButton_Clicked(1);
        assertTrue(errors().contains("Not connected to server"));
    }
}
