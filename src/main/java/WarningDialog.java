import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;

// A non-modal dialog listing the messages shown to it. A message shown while it is open is added to
// its list; once it is closed, the next message starts a new list.
public class WarningDialog extends Dialog {
    /**
     * Shared by all the static calls; only the parent given when it is first made is used.
     */
    static WarningDialog dialog;

    Label text_label = new Label();
    List list = new List(8);

    protected WarningDialog(Frame parent, String title) {
        super(parent, title, false);
        text_label.setText(title);
        add("North", text_label);
        add("Center", list);
        addWindowListener(Mview.utils);
        setSize(450, 250);
    }

    protected void addMessage(String message) {
        if (!isVisible()) {
            // The list is emptied only when the dialog is opened again.
            list.removeAll();
            MiscUtils.locateDialog(this);
            setVisible(true);
        }
        list.add(message);
    }

    protected static WarningDialog getDialog(Frame parent) {
        if (dialog == null) {
            dialog = new WarningDialog(parent, "Warning");
        }
        return dialog;
    }

    public static void show(Frame parent, String message) {
        getDialog(parent).addMessage(message);
    }

    public static boolean DialogIsVisible() {
        // False before the first message, and makes no dialog.
        return dialog != null && dialog.isVisible();
    }

    public static void setTitle(Frame parent, String title) {
        // Creates the dialog if there is none yet.
        getDialog(parent).setTitle(title);
    }

    public static void setTextLabel(Frame parent, String text) {
        getDialog(parent).text_label.setText(text);
    }
}
