import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Runs the server on the remote host, by rexec (port 512) when a password is given, else by rsh
// (port 514, from a reserved port), and reports its output to the caller until it exits.
public class Comm {
    // The server prints this, then the client's read and write data ports, once it is listening.
    static final String START_LINE = "MVIEW-SERVER-START";

    /**
     * Set by a failed connect, or later by the output thread if the login or server start fails.
     */
    protected Exception exception;
    protected int data_ports[] = new int[2];
    protected int next_port;

    public boolean connectToServerApp(String hostname, String image, connectCallback caller,
                                      String username, String password, boolean error_channel,
                                      String args) {
        // Nothing is put between image and args, so args must start with its own space.
        return runCommand(hostname, 512, username, password, image + args, caller, error_channel);
    }

    public boolean connectToServerApp(String hostname, String image, connectCallback caller,
                                      String username, boolean error_channel, String args) {
        // rsh sends the local user from user.name, then the remote user.
        return runCommand(hostname, 514, System.getProperty("user.name"), username, image + args,
                          caller, error_channel);
    }

    public Exception getException() {
        return exception;
    }

    // The client's read port, then its write port.
    public int getDataPort() {
        // Alternates: the first call gives the read port, the second the write port, the third the
        // read port again.
        return data_ports[next_port++ % 2];
    }

    // Both daemons take: the error channel's port, two user fields (rexec: user and password; rsh:
    // local and remote user) and the command, each ended by a NUL.
    protected boolean runCommand(String hostname, int port, String first, String second,
                                 String command, connectCallback caller, boolean error_channel) {
        exception = null;
        // Reset so that the first getDataPort after a new connection gives the read port.
        next_port = 0;
        boolean rsh = port == 514;
        try {
            Socket socket = rsh ? (Socket) reservedPort(new InetSocketAddress(hostname, port))
                                : new Socket(hostname, port);
            ServerSocket error_server = !error_channel ? null
                                        : rsh ? (ServerSocket) reservedPort(null) : new ServerSocket(0);
            // A port of 0 tells the daemon there is no error channel.
            String request = (error_server == null ? 0 : error_server.getLocalPort()) + "\0"
                             + first + "\0" + second + "\0" + command + "\0";
            socket.getOutputStream().write(request.getBytes());
            // True only means the request was sent; the login answer and server start come later
            // through caller.
            new Thread(() -> readOutput(socket, error_server, caller, hostname)).start();
            return true;
        } catch (IOException e) {
            exception = e;
            return false;
        }
    }

    // rshd only trusts a client on a reserved port: a socket connected from one, or, when address is
    // null, one listening on one.
    protected Object reservedPort(InetSocketAddress address) throws IOException {
        // Tries 1023 down to 512; only a port already in use moves on, and 512 in use ends the
        // search.
        for (int port = 1023; ; port--) {
            try {
                if (address == null) {
                    return new ServerSocket(port);
                }
                Socket socket = new Socket();
                try {
                    // Lets a port be bound again while an earlier connection from it is still
                    // closing.
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(port));
                    socket.connect(address);
                    return socket;
                } catch (IOException e) {
                    // The failed socket is closed before the next port is tried.
                    socket.close();
                    throw e;
                }
            } catch (BindException e) {
                if (port == 512) {
                    throw e;
                }
            }
        }
    }

    protected void readOutput(Socket socket, ServerSocket error_server, connectCallback caller,
                              String hostname) {
        boolean started = false;
        try (socket; error_server) {
            InputStream input = socket.getInputStream();
            // The daemon sends 0 to accept; any other byte, or end of stream, is a refusal with
            // its reason on the next line.
            int status = input.read();
            // Made after the status byte is read, so that byte is not swallowed by the buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            if (status != 0) {
                String why = reader.readLine();
                throw new IOException(status < 0 || why == null ? "Login refused by " + hostname : why);
            }
            if (error_server != null) {
                // Blocks until the daemon connects back to the error port.
                Socket error_socket = error_server.accept();
                new Thread(() -> readErrors(error_socket, caller)).start();
            }
            for (String line; (line = reader.readLine()) != null; ) {
                if (!started && line.startsWith(START_LINE)) {
                    // Only the first such line counts; "MVIEW-SERVER-START 5001 5002" gives read
                    // port 5001 and write port 5002.
                    String ports[] = line.substring(START_LINE.length()).trim().split(" +");
                    data_ports[0] = Integer.parseInt(ports[0]);
                    data_ports[1] = Integer.parseInt(ports[1]);
                    started = true;
                    caller.doConnectCallback(true);
                } else {
                    caller.processOutputLine(line);
                }
            }
            if (!started) {
                throw new IOException("Server exited before it started");
            }
        } catch (IOException e) {
            exception = e;
        }
        // Exactly one of these runs: commandExited after a started server, else a failed connect
        // callback.
        if (started) {
            caller.commandExited();
        } else {
            caller.doConnectCallback(false);
        }
    }

    protected void readErrors(Socket error_socket, connectCallback caller) {
        try (error_socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(error_socket.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                caller.processErrorLine(line);
            }
        } catch (IOException e) {
            // A broken error channel is reported as one more error line.
            caller.processErrorLine("Error channel: " + e);
        }
    }
}
