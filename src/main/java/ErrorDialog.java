// The non-modal dialog listing error messages, over Mview's main window.
public class ErrorDialog extends WarningDialog {
    /**
     * This field hides WarningDialog's, so errors and warnings are listed in separate windows.
     */
    static ErrorDialog dialog;

    protected ErrorDialog() {
        super(Mview.mview, "Error");
    }

    public static void show(String message) {
        if (dialog == null) {
            dialog = new ErrorDialog();
        }
        dialog.addMessage(message);
    }
}
