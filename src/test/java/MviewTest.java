/*
 * Tests that need no remote host: they start Mview in-process through MviewCase and check the
 * Connect dialog's fields and checks, window visibility, help and cancel, and the error dialog.
 * Browse is driven by answering the modal file dialog from the test thread while a second thread
 * waits inside it. RangeTable is tested on its own as a data structure: merging ranges and
 * checking whether a span is covered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.io.File;
import java.util.List;

import org.junit.Test;

// What needs no host: start, Browse, the connect checks, Cancel and Help, RangeTable.
public class MviewTest extends MviewCase {

    @Test
    public void startLoadsProjectAndOpensConnectDialog() throws Exception {
        // With no project argument, start opens no Connect dialog.
        assertNull(start().connect_dialog);
        File project = file(tempDir(), "start.mvw", "hostname=localhost\nusername=mview\n");
        // A project file makes start open the Connect dialog, filled from the project and, for the
        // password, from -password.
        Mview mview = start("-password", "secret", project.getPath());
        ConnectDialog dialog = mview.connect_dialog;
        assertTrue(mview.isShowing() && dialog.isShowing());
        assertEquals("start.mvw", dialog.text_project_name.getText());
        assertEquals("localhost", dialog.text_hostname.getText());
        assertEquals("mview", dialog.text_username.getText());
        assertEquals("secret", dialog.text_password.getText());
        assertTrue(Mview.getAutoConnect());
    }

    // Browse, with the file dialog answered as a user would.
    static void browse(ConnectDialog dialog, File project) throws Exception {
        // Browse opens a modal FileDialog and blocks, so it runs on its own thread while this
        // thread fills in the dialog and hides it; hiding it returns control to the blocked call,
        // which then reads the chosen directory and file.
        Thread browse = new Thread(() -> dialog.actionPerformed(null));
        browse.start();
        waitFor("the file dialog", () -> shown(FileDialog.class) != null);
        FileDialog file_dialog = shown(FileDialog.class);
        file_dialog.setDirectory(project.getParent());
        file_dialog.setFile(project.getName());
        file_dialog.setVisible(false);
        // Waits at most 10 seconds for Browse to finish loading.
        browse.join(10000);
    }

    @Test
    public void browseOpensProjectFromAnotherDirectory() throws Exception {
        // The first project shows area view 0 and the single view, so the second project's
        // opposite settings show that Browse replaced them.
        File first = file(tempDir(), "first.mvw",
                          "hostname=a\nusername=b\narea_visible=true,false\nsingle_visible=true\n");
        Mview mview = start(first.getPath());
        mview.loadNewProject();
        ConnectDialog dialog = mview.connect_dialog;
        File second = file(tempDir(), "second.mvw",
                           "hostname=otherhost\nusername=ann\narea_visible=false,true\n");
        browse(dialog, second);
        assertEquals("second.mvw", dialog.text_project_name.getText());
        assertEquals("otherhost", dialog.text_hostname.getText());
        assertEquals("ann", dialog.text_username.getText());
        // The new project has no password, so the field is emptied.
        assertEquals("", dialog.text_password.getText());
        assertFalse(mview.getAreaView(0).isVisible());
        assertTrue(mview.getAreaView(1).isVisible());
        // The second project omits single_visible, and after loading it the single view is hidden.
        assertFalse(mview.single_view.isVisible());

        browse(dialog, new File(second.getParent(), "missing.mvw"));
        // A missing file is reported by its name alone, and the fields keep the previous project's
        // values.
        assertEquals(List.of("Failed to open project file missing.mvw"), errors());
        assertEquals("otherhost", dialog.text_hostname.getText());
    }

    @Test
    public void connectNeedsHostAndUser() {
        ConnectDialog dialog = openConnectDialog();
        // Each OK reports only the first missing field: the host with both empty, then the user
        // once a host is set.
        click(dialog.panel_buttons, 1);
        dialog.text_hostname.setText("localhost");
        click(dialog.panel_buttons, 1);
        assertEquals(List.of("You must provide a server hostname", "You must provide a username"), errors());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void helpShowsTopic505AndCancelCloses() {
        ConnectDialog dialog = openConnectDialog();
        // Id 3 is Help and id 2 is Cancel.
        click(dialog.panel_buttons, 3);
        assertTrue(Mview.getGPAHelp().isShowing());
        assertTrue(Mview.getGPAHelp().text.getText().startsWith("Connect to Host System\n"));
        click(dialog.panel_buttons, 2);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rangeTableMergesAndCovers() {
        // Ranges are given as start and length and stored half-open: [10,15), [30,35) and [0,3),
        // then [15,20) joins to [10,20), and [18,31) closes the gap, giving [10,35), so two
        // entries remain.
        RangeTable table = new RangeTable();
        table.addRange(10, 5);
        table.addRange(30, 5);
        table.addRange(0, 3);
        table.addRange(15, 5);  // touches [10, 15)
        table.addRange(18, 13); // bridges [10, 20) and [30, 35)
        assertEquals(2, table.vec.size());
        assertTrue(table.inRange(0, 3));
        // inRange also takes start and length: [12,32) lies inside [10,35).
        assertTrue(table.inRange(12, 20));
        // [2,12) crosses the gap [3,10), and [34,36) runs past 35, so neither is covered.
        assertFalse(table.inRange(2, 10));
        assertFalse(table.inRange(34, 2));
        table.addRange(40, 5);
        table.addRange(2, 40);  // bridges [0, 3), [10, 35) and [40, 45)
        // After [40,45) is added, [2,42) joins all three ranges into [0,45).
        assertTrue(table.inRange(0, 45));
        table.clear();
        assertFalse(table.inRange(0, 3));
    }
}
