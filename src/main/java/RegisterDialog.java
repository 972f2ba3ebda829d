/*
 * On OK, writes both fields as one packet to the stream it was given, hides itself and hands that
 * packet's sequence to the caller. Cancel only hides the dialog and sends nothing, and Help opens
 * topic 506.
 */
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

// Asks the registrant's name and company and sends them to the server as the reply to its
// registration request (22); the caller then reads the server's answer.
public class RegisterDialog extends Dialog implements multiButtonCallback {
    protected registerCallback caller;
    protected CommWriteStream write_stream;
    TextField text_name = new TextField(30);
    TextField text_company = new TextField(30);

    public RegisterDialog(Frame parent, registerCallback caller, String product,
                          CommWriteStream write_stream) {
        super(parent, "Register " + product, false);
        this.caller = caller;
        this.write_stream = write_stream;
        Panel fields = new Panel(new GridLayout(2, 2, 5, 5));
        fields.add(new Label("Name"));
        fields.add(text_name);
        fields.add(new Label("Company"));
        fields.add(text_company);
        add("Center", fields);
        add("South", new MultiButton(this));
        addWindowListener(Mview.utils);
        pack();
        // Centred once, here when built, and not centred again on later showings.
        MiscUtils.locateDialog(this);
    }

    public void MultiButton_Clicked(int id) {
        switch (id) {
            case 1:
                // If either field is empty, the dialog stays open and nothing is sent.
                if (text_name.getText().length() == 0 || text_company.getText().length() == 0) {
                    ErrorDialog.show("You must provide your name and company");
                    return;
                }
                WritePacket write_packet = write_stream.getWritePacket();
                // Opcode 2 with a first byte of 1, then the name and the company as writeUTF
                // strings.
                byte sequence = write_packet.setNewPacket((byte) 2);
                write_packet.addByteToPacket((byte) 1);
                write_packet.addStringToPacket(text_name.getText());
                write_packet.addStringToPacket(text_company.getText());
                write_packet.sendPacket(write_stream);
                setVisible(false);
                // Called after the send, so the caller reads the reply knowing the sequence it
                // must carry.
                caller.doRegisterCallback(sequence);
                break;
            case 2:
                setVisible(false);
                break;
            case 3:
                Mview.getGPAHelp().helpOn(506L);
                break;
        }
    }
}
