import java.io.DataOutputStream;
import java.io.OutputStream;

// The stream that carries the client's requests to the server, with the packet that builds them.
public class CommWriteStream extends DataOutputStream {
    /**
     * One packet, reused for every request, so sequence numbers keep counting on this stream.
     */
    protected WritePacket write_packet = new WritePacket();

    public CommWriteStream(OutputStream output) {
        super(output);
    }

    public WritePacket getWritePacket() {
        return write_packet;
    }
}
