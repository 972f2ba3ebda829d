/*
 * Shows help text in a non-modal dialog: helpOn reloads the properties resource on every call,
 * looks up the topic, then centres and shows the dialog.
 */
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// Shows the text of a help topic, read from the help.properties resource by topic number.
public class GPAHelp extends Dialog {
    TextArea text = new TextArea("", 12, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);

    public GPAHelp(Frame parent) {
        super(parent, "Help", false);
        text.setEditable(false);
        add("Center", text);
        addWindowListener(Mview.utils);
        pack();
    }

    public void helpOn(long topic) {
        Properties topics = new Properties();
        try (InputStream input = GPAHelp.class.getResourceAsStream("/help.properties")) {
            topics.load(input);
        } catch (IOException e) {
            ErrorDialog.show("Cannot read the help: " + e);
            return;
        }
        // The topic's decimal digits are the key, so 507 looks up "507"; an absent key shows the
        // fallback sentence instead of an empty area.
        text.setText(topics.getProperty(String.valueOf(topic), "There is no help on topic " + topic));
        MiscUtils.locateDialog(this);
        setVisible(true);
    }
}
