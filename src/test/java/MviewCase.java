/*
 * Helpers the tests share: they run Mview in the same JVM through its main method, then inspect
 * its static state (Mview.mview, ErrorDialog.dialog) and the AWT windows that are showing. start
 * hides any error dialog left from an earlier run, so errors() lists only what the current step
 * reported.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

// What the tests share: starting Mview as from its command line, clicking, and reading its dialogs.
public abstract class MviewCase {

    static Mview start(String... args) {
        // Hiding the old dialog makes errors() return an empty list until something new is
        // reported.
        if (ErrorDialog.dialog != null) {
            ErrorDialog.dialog.setVisible(false);
        }
        Mview.main(args);
        return Mview.mview;
    }

    // Start Mview and choose File > Connect...
    static ConnectDialog openConnectDialog(String... args) {
        start(args).openConnectDialog();
        return Mview.mview.connect_dialog;
    }

    static void click(MultiButton buttons, int id) {
        // Ids run from 1 while the array runs from 0, so id 2 (Cancel) sends an event from
        // buttons[1]; the event's source is what tells MultiButton which button was clicked.
        buttons.actionPerformed(new ActionEvent(buttons.buttons[id - 1], ActionEvent.ACTION_PERFORMED, ""));
    }

    // The messages of the open error dialog.
    static List<String> errors() {
        if (ErrorDialog.dialog == null || !ErrorDialog.dialog.isVisible()) {
            return List.of();
        }
        return Arrays.asList(ErrorDialog.dialog.list.getItems());
    }

    /**
     * Returns the first showing window of that type in Window.getWindows order, or null when none
     * shows.
     */
    static <T extends Window> T shown(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return type.cast(window);
            }
        }
        return null;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times, 100 ms apart, so about 30 seconds, then checks once more so
        // that a failure names what was awaited.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static File file(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    static File tempDir() throws IOException {
        File dir = Files.createTempDirectory("mview").toFile();
        // Readable and searchable by everyone, so processes running as another user, such as the
        // mview user HostTest connects as, can reach files here.
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        return dir;
    }
}
