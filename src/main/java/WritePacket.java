import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A request being built: opcode byte, sequence byte, body length short, then the body. Strings are
// written as by writeUTF.
public class WritePacket {
    protected byte opcode;
    protected byte sequence;
    protected ByteArrayOutputStream body = new ByteArrayOutputStream();
    protected DataOutputStream body_stream = new DataOutputStream(body);

    // Start a new packet; returns its sequence number.
    public byte setNewPacket(byte opcode) {
        this.opcode = opcode;
        // Empties the body so nothing of the last request is sent again.
        body.reset();
        // The first packet is 1; after 127 it wraps to -128, so numbers repeat every 256 packets.
        return ++sequence;
    }

    public void addByteToPacket(byte value) {
        body.write(value);
    }

    public void addShortToPacket(short value) {
        // High byte first, as writeShort does; write keeps only the low eight bits.
        body.write(value >> 8);
        body.write(value);
    }

    public void addStringToPacket(String value) {
        try {
            body_stream.writeUTF(value);
        } catch (IOException e) {
            // The packet is left without this string and can still be sent.
            ErrorDialog.show("Cannot add " + value + " to a packet: " + e);
        }
    }

    public void sendPacket(DataOutputStream stream) {
        try {
            stream.writeByte(opcode);
            stream.writeByte(sequence);
            // Only the low 16 bits of the size are written, so a body must stay under 65536 bytes.
            stream.writeShort(body.size());
            body.writeTo(stream);
            stream.flush();
        } catch (IOException e) {
            ErrorDialog.show("Cannot send packet to server: " + e);
        }
    }
}
