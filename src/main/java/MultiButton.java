import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// The buttons at the foot of a dialog: OK (1), Cancel (2) and Help (3), each reported to the caller.
public class MultiButton extends Panel implements ActionListener {
    protected multiButtonCallback caller;
    /**
     * The order of the buttons fixes their ids.
     */
    protected Button buttons[] = { new Button("OK"), new Button("Cancel"), new Button("Help") };

    public MultiButton(multiButtonCallback caller) {
        this.caller = caller;
        for (int i = 0; i < buttons.length; i++) {
            add(buttons[i]);
            buttons[i].addActionListener(this);
        }
    }

    public void actionPerformed(ActionEvent event) {
        for (int i = 0; i < buttons.length; i++) {
            if (event.getSource() == buttons[i]) {
                // The id is the index plus one.
                caller.MultiButton_Clicked(i + 1);
            }
        }
    }

    // The default button gets the focus, so Enter or Space clicks it.
    public void setDefaultButton(int id) {
        // id must be 1 to 3.
        buttons[id - 1].requestFocus();
    }
}
