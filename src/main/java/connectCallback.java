// What Comm reports of the server command it started.
public interface connectCallback {
    /**
     * Reports whether the connection attempt worked.
     */
    void doConnectCallback(boolean successful);
    /**
     * Gets one line of the command's output without its line end, as "setup ran" shows.
     */
    void processOutputLine(String line);
    void processErrorLine(String line);
    void commandExited();
}
