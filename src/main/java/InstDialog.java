/*
 * Collects a path and runs a blocking request and reply with the server on the streams that Mview
 * holds. OK checks for a connection and a non-empty path before sending. An "already instrumented"
 * answer opens ReinstDialog, whose Yes calls instrument again with the flag set. A reply that is
 * not a proper answer to the same request ends the session through fatalError.
 */
import java.awt.Dialog;
import java.awt.Label;
import java.awt.TextField;

// File > Instrument...: the path of an application on the host, which the server instruments. An
// application that already is instrumented is instrumented again only if ReinstDialog is answered Yes.
public class InstDialog extends Dialog implements multiButtonCallback {
    protected Mview mview;
    /**
     * Created on the first "already instrumented" answer and reused after that.
     */
    protected ReinstDialog reinst_dialog;
    TextField text_path = new TextField(40);

    public InstDialog(Mview mview) {
        super(mview, "Instrument Application", false);
        this.mview = mview;
        add("North", new Label("Path of the application on the host"));
        add("Center", text_path);
        add("South", new MultiButton(this));
        Mview.adjustTextComponent(text_path);
        addWindowListener(Mview.utils);
        pack();
    }

    public void setVisible(boolean b) {
        if (b) {
            // Each time the dialog opens, the field is reset to Mview.current_dir plus a slash, so
            // with current_dir "" it starts as "/" and any earlier entry is lost.
            text_path.setText(Mview.current_dir + "/");
            MiscUtils.locateDialog(this);
        }
        super.setVisible(b);
    }

    public void MultiButton_Clicked(int id) {
        switch (id) {
            case 1:
                if (!Mview.getConnectedState()) {
                    ErrorDialog.show("Not connected to server");
                } else if (text_path.getText().length() == 0) {
                    ErrorDialog.show("You must provide the path of the application");
                } else {
                    instrument(false);
                }
                break;
            case 2:
                setVisible(false);
                break;
            case 3:
                Mview.getGPAHelp().helpOn(507L);
                break;
        }
    }

    // The answer of ReinstDialog.
    public void ReinstButton_Clicked(boolean state) {
        if (state) {
            instrument(true);
        } else {
            mview.setStatus1Text(text_path.getText() + " left as it was");
        }
    }

    // Request 3 (re-instrument byte, path) is answered by 24: 0 instrumented, 1 already
    // instrumented, 2 an error with its message.
    protected void instrument(boolean reinstrument) {
        String path = text_path.getText();
        CommWriteStream write_stream = Mview.getWriteStream();
        WritePacket write_packet = write_stream.getWritePacket();
        // The sequence stamped on this packet is kept so that the reply can be matched to it.
        byte sequence = write_packet.setNewPacket((byte) 3);
        write_packet.addByteToPacket((byte) (reinstrument ? 1 : 0));
        write_packet.addStringToPacket(path);
        write_packet.sendPacket(write_stream);

        // Reads on the caller's thread and blocks until the whole reply packet has arrived.
        ReadPacket read_packet = new ReadPacket(Mview.read_stream);
        // A length of 0 also stands for a broken stream, because ReadPacket sets it when reading
        // fails.
        if (read_packet.getLengthFromPacket() == 0 || read_packet.getSequenceFromPacket() != sequence
            || read_packet.getOpcodeFromPacket() != 24) {
            read_packet.reportBadPacket();
            mview.fatalError();
            return;
        }
        switch (read_packet.getByteFromPacket()) {
            case 0:
                setVisible(false);
                mview.setStatus1Text((reinstrument ? "Re-instrumented " : "Instrumented ") + path);
                break;
            case 1:
                setVisible(false);
                mview.setStatus1Text(path + " is already instrumented");
                if (reinst_dialog == null) {
                    reinst_dialog = new ReinstDialog(mview, false);
                }
                reinst_dialog.setVisible(true);
                break;
            default:
                mview.setStatus1Text(path + " not instrumented");
                ErrorDialog.show(read_packet.getStringFromPacket());
                break;
        }
    }
}
