import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// One whole packet read from the server: opcode byte, sequence byte, body length short, then the
// body. A stream that breaks reads as a packet of length 0; reading past the body gives 0 or "".
public class ReadPacket {
    protected byte opcode;
    protected byte sequence;
    protected short length;
    protected DataInputStream body;

    public ReadPacket(DataInputStream stream) {
        byte bytes[] = new byte[0];
        try {
            opcode = stream.readByte();
            sequence = stream.readByte();
            length = stream.readShort();
            // The length is taken as unsigned, 0 to 65535, though getLengthFromPacket returns it
            // signed.
            bytes = new byte[length & 0xffff];
            stream.readFully(bytes);
        } catch (IOException e) {
            // The header may have been read in part; callers reject a packet of length 0.
            length = 0;
        }
        body = new DataInputStream(new ByteArrayInputStream(bytes));
    }

    public byte getOpcodeFromPacket() {
        return opcode;
    }

    public byte getSequenceFromPacket() {
        return sequence;
    }

    public short getLengthFromPacket() {
        return length;
    }

    public byte getByteFromPacket() {
        try {
            // Reading past the body gives 0, which callers can't tell from a real 0.
            return body.readByte();
        } catch (IOException e) {
            return 0;
        }
    }

    public short getShortFromPacket() {
        try {
            return body.readShort();
        } catch (IOException e) {
            return 0;
        }
    }

    public String getStringFromPacket() {
        try {
            // Reads a two-byte length and then the modified UTF-8 text, as written by writeUTF.
            return body.readUTF();
        } catch (IOException e) {
            return "";
        }
    }

    public void reportBadPacket() {
        ErrorDialog.show("Bad packet from server: opcode " + opcode + ", sequence " + sequence
                         + ", length " + length);
    }
}
