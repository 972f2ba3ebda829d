// Called by RegisterDialog once the registration is sent, with that packet's sequence.
public interface registerCallback {
    /**
     * A sequence that does not match the reply ends as a bad packet error.
     */
    void doRegisterCallback(int sequence);
}
