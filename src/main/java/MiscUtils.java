import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Helpers shared by the dialogs. As a window listener it hides a dialog whose close box is clicked.
public class MiscUtils extends WindowAdapter {

    public void windowClosing(WindowEvent event) {
        // Hidden, not disposed, so the dialog can be shown again as it was.
        event.getWindow().setVisible(false);
    }

    // Centre a dialog on its parent.
    public static void locateDialog(Dialog dialog) {
        Rectangle parent = dialog.getParent().getBounds();
        Dimension size = dialog.getSize();
        // A parent 640 wide at x 0 and a dialog 450 wide put the dialog at x 95.
        dialog.setLocation(parent.x + (parent.width - size.width) / 2,
                           parent.y + (parent.height - size.height) / 2);
    }
}
