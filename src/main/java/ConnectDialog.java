/*
 * A connection dialog: it collects a project file, server hostname, username and password, then
 * starts the server application through the shared Comm and completes a packet handshake over two
 * data sockets. Pressing Connect, or Enter in the password field, runs MultiButton_Clicked, then
 * makeServerConnection to build the launch arguments, then completeServerConnection, which waits
 * for doConnectCallback, opens the sockets, sends a client-info packet and handles the reply.
 * Opcode 22 leads to registration and then doRegisterCallback; opcode 23 delivers the current
 * directory and group names. While connection_in_progress is true, server output and error lines
 * are queued in warn_vec and err_vec. processDelayedMessages shows them only if the attempt fails.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import symantec.itools.lang.OS;

/**
 * The dialog passes itself to Comm, RegisterDialog and MultiButton as their callback, and to the
 * Browse button as its listener, so those objects report back through the methods below.
 */
public class ConnectDialog extends Dialog implements 
    MviewDef, connectCallback, registerCallback, multiButtonCallback, 
    ActionListener {

    /**
     * The parent frame, cast to Mview in the constructor; a parent of any other type fails there
     * with a ClassCastException.
     */
    protected Mview mview;
    /**
     * The shared project from Mview.getProject(); Browse replaces its contents in place rather
     * than replacing the object.
     */
    protected Project project;
    /**
     * Set by completeServerConnection and read again by doRegisterCallback to get the reply that
     * follows registration, so it must stay open across that step.
     */
    protected DataInputStream read_stream;
    /**
     * Passed to connectToServerApp; only the four-argument constructor sets it, otherwise it stays
     * null.
     */
    protected String image;

    /**
     * Routes the Enter key in the password field to the Connect action; it ignores events from any
     * other source.
     */
    class SymAction implements ActionListener {
	  public void actionPerformed(ActionEvent event) {
	      Object object = event.getSource();
	      if (object == text_password) {
                  textPassword_EnterHit(event);
              }
        }
    }

    /**
     * Set by doConnectCallback(false) and polled by the wait loop in completeServerConnection;
     * reset to false before each attempt.
     */
    protected boolean connect_failed = false;
    /**
     * Counts login lines shown before the connection is up; a nonzero value makes
     * doConnectCallback report "Login successful" and lets later output go to the warning dialog.
     */
    protected int login_line_count;
    /**
     * True from the start of makeServerConnection until processDelayedMessages; while it is true,
     * incoming lines are queued instead of shown.
     */
    protected boolean connection_in_progress = false;
    /**
     * Queues created fresh for each attempt; they are null until the first attempt, which is fine
     * because the lines are only queued during an attempt.
     */
    protected Vector warn_vec;
    protected Vector err_vec;

    Panel connect_panel;
    Label label_project_name;
    Label label_client_ip;
    Label label_server_system;
    Label label_hostname;
    Label label_username;
    Label label_password;
    TextField text_project_name;
    TextField text_client_ip;
    TextField text_hostname;
    TextField text_username;
    TextField text_password;
    Button button_browse;
    Panel panel_connect_lower;
    MultiButton panel_buttons;

    // Handle Browse button being clicked.
    void browseButton_Clicked(Event event) {
        // The visibility settings are captured before the load so that UpdateAreaViews receives
        // the values from before the project changed.
        boolean old_areas[] = project.getBooleanArray("area_visible");
        boolean old_stack = project.getBoolean("single_visible");

        // FileDialog.show() blocks until the user closes the dialog; the "*.mvw" pattern only sets
        // the initial file entry.
        FileDialog fd = new FileDialog(mview, "Open Project", FileDialog.LOAD);
        fd.setFile("*.mvw");
        fd.show();
        String proj_name = fd.getFile();
        // A null file name means the user cancelled, so nothing changes.
        if (proj_name == null) {
            return;
        }

        // Open the new project and change to the project.
        try (FileInputStream input = new FileInputStream(new File(fd.getDirectory(), proj_name))) {
            // The file is loaded apart and replaces the project only once it is read whole, so a
            // failed load leaves the project and the text fields as they were.
            Project loaded = new Project();
            // try-with-resources closes the input stream whether the load succeeds or throws.
            loaded.load(input);
            project.clear();
            project.putAll(loaded);
        } catch (IOException e) {
            ErrorDialog.show("Failed to open project file " + proj_name);
            return;
        }

        mview.UpdateAreaViews(old_areas, old_stack);
        // Set after putAll, so the chosen file name overrides any project_name stored inside the
        // loaded file.
        project.setString("project_name", proj_name);
        text_project_name.setText(proj_name);
        text_hostname.setText(project.getString("hostname"));
        text_username.setText(project.getString("username"));
        // The password is cleared rather than taken from the loaded project.
        text_password.setText("");
        String local;
        try {
            // The client IP is recomputed on each browse; without a resolvable local host it shows
            // the text "Not on-line" instead.
            local = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            local = "Not on-line";
        }
        text_client_ip.setText(local);
    }

    // Handle button panel buttons being clicked.
    public void MultiButton_Clicked(int id) {
        // Button ids: 1 connects, 2 cancels, 3 opens help. On a validation error the dialog stays
        // open and the user can edit the fields and retry.
        switch(id) {
            case 1:
                // Do a connect.
                if (Mview.getConnectedState()) {
                    ErrorDialog.show("Already connected to server");
                    setVisible(false);
                    return;
                }

                mview.setStatus1Text("Connecting ...");
                String hostname = text_hostname.getText();
                if (hostname.length() == 0) {
                    ErrorDialog.show("You must provide a server hostname");
                    break;
                }
                // The hostname is saved before the username is checked, so it is kept in the
                // project even if the username check then fails.
                project.setString("hostname", hostname);

                String username = text_username.getText();
                if (username.length() == 0) {
                    ErrorDialog.show("You must provide a username");
                    break;
                }
                project.setString("username", username);

                // An empty field becomes null, which selects the connectToServerApp overload that
                // takes no password.
                String password = null;
                if (text_password.getText().length() != 0) {
                    password = text_password.getText();
                }

                boolean status = makeServerConnection(hostname, username, password,
                                          mview, this, image);
                if (status) {
                    mview.setStatus1Text("Connected");
                    setVisible(false);
                    // Auto-connect then loads a project. completeServerConnection calls
                    // Mview.clearAutoConnect() in the registration path before this check is
                    // reached.
                    if (Mview.getAutoConnect()){
                        mview.loadNewProject();
                    }
                } else {
                    mview.setStatus1Text("Not Connected");
                }
                break;

            case 2:
                // Cancel the dialog.
                setVisible(false);
                break;

            case 3:
                Mview.getGPAHelp().helpOn(505L);
                break;
        }
    }

    /**
     * Wraps the text in double quotes and puts a backslash before each embedded quote; other
     * characters, backslashes included, are copied unchanged. Example: ab"c becomes "ab\"c", and
     * an empty string becomes "". The result is built by repeated string concatenation.
     */
    protected String addQuotes(String item) {
        String returnValue = "\"";
        int count;
        for (count = 0; count < item.length(); count++) {
            if (item.charAt(count) == '"') {
                returnValue += '\\';
                returnValue += '"';
            } else {
                returnValue += item.charAt(count);
            }
        }
        returnValue += '"';
        return returnValue;
    }

    // Do the actual connection to the server.
    protected boolean makeServerConnection(String hostname, String username,
                                           String password, Mview mview,
                                           connectCallback caller,
                                           String image) {
        // Each attempt starts with connection_in_progress set and new empty queues, so lines from
        // earlier attempts never reach this one's dialogs.
        Comm comm = Mview.getComm();
        connection_in_progress = true;
        warn_vec = new Vector();
        err_vec = new Vector();
        String args;
        // In the cockpit, the arguments come from the client adapter. A query that throws
        // IOException counts as false or as an empty string. Example: " -b -v "view1" -s
        // "/srv/root/setup.sh"".
        if (Mview.isInCockpit()) {
            args = " -b";
            boolean status;
            try {
                status = Mview.client_adapter.getUsingClearCase();
            } catch (IOException e) {
                status = false;
            }
            if (status) {
                String view_name;
                try {
                    view_name = Mview.client_adapter.getClearCaseView();
                } catch (IOException e) {
                    view_name = "";
                }
                args += " -v ";
                args += addQuotes(view_name);
            }
            try {
                status = Mview.client_adapter.getUsingSetupScript();
            } catch (IOException e) {
                status = false;
            }
            if (status) {
                String remote_path;
                try {
                    remote_path = Mview.client_adapter.getServerRootPath();
                } catch (IOException e) {
                    remote_path = "";
                }
                String script_name;
                try {
                    script_name = Mview.client_adapter.getSetupScriptPath();
                } catch (IOException e) {
                    script_name = "";
                }
                // Only the part after the last backslash is kept. With no backslash, lastIndexOf
                // gives -1 and substring(0) keeps the whole name. Example: remote path "/srv/root"
                // and script "C:\s\setup.sh" give "/srv/root/setup.sh". A path already ending in
                // "/" gets no second slash.
                int slash = script_name.lastIndexOf("\\");
                String remote_name;
                if (remote_path.endsWith("/")) {
                    remote_name = remote_path + script_name.substring(slash + 1);
                } else {
                    remote_name = remote_path + "/" + script_name.substring(slash + 1);
                }
                args += " -s ";
                args += addQuotes(remote_name);
            }
        } else {
            args = " -b";
        }

        // These fields are reset before connectToServerApp because the callbacks it triggers on
        // this object write them.
        connect_failed = false;
        read_stream = null;
        login_line_count = 0;
        boolean status;
        if (password != null) {
            status = comm.connectToServerApp(hostname, image, this, username, 
                                password, true, args);
        } else {
            status = comm.connectToServerApp(hostname, image, this, username, 
                                             true, args);
        }
        // On failure the queued messages are shown before the error dialog, and the dialog
        // handshake is never started.
        if (!status) {
            Exception e = comm.getException();
            processDelayedMessages(false);
            if (e != null) {
                ErrorDialog.show("Error making connection: " + e);
            } else {
                ErrorDialog.show("Couldn't make connection");
            }
            return false;
        }
        // processDelayedMessages receives the handshake result: on success the queued lines are
        // dropped, on failure they are shown.
        status = completeServerConnection(mview, hostname, comm);
        processDelayedMessages(status);
        return status;
    }

    /**
     * Completes a started connection: it waits for the connect callback, opens the read and write
     * data sockets, installs them on mview, sends the client-info packet and handles the first
     * reply. It returns true on opcode 23 and also on opcode 22, even though on non-Windows
     * systems registration is then still open in RegisterDialog.
     */
    protected boolean completeServerConnection(Mview mview, String hostname, 
                                               Comm comm) {
        CommWriteStream write_stream = null;

        // Wait until connected.
        while(true) {
            // Polls every millisecond until doConnectCallback either sets the connected state or
            // sets connect_failed; the loop has no time limit of its own.
            if (Mview.getConnectedState()) {
                break;
            }
            if (connect_failed) {
                return false;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Checked again because an interrupt leaves the loop without either flag having been
        // tested.
        if (connect_failed) {
            return false;
        }

        // Open data streams for client command.
        int read_data_port = comm.getDataPort();
        // The first port value is used for the read socket and the second for the write socket, so
        // the two calls must stay in this order.
        int write_data_port = comm.getDataPort();
        InetAddress host_inet_addr;
        try {
            // The hostname is resolved once and the address is used for both sockets.
            host_inet_addr = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            ErrorDialog.show("Cannot determine IP address of " + hostname);
            return false;
        }
        try {
            // The read socket is opened before the write socket, and the streams are handed to
            // mview only once both exist. If the second socket fails, neither stream is installed
            // and the read socket is closed.
            Socket read_socket = new Socket(host_inet_addr, read_data_port);
            read_stream = new DataInputStream(read_socket.getInputStream());
            Socket write_socket = new Socket(host_inet_addr, write_data_port);
            write_stream = new CommWriteStream(write_socket.getOutputStream());
        } catch (IOException e) {
            ErrorDialog.show("Internal error: cannot create data socket");
            try {
                if (read_stream != null) {
                    read_stream.close();
                }
            } catch (IOException close_error) {
            }
            return false;
        }
        // The write stream is installed on mview before sendClientInfoPacket, which takes its
        // packet buffer from Mview.getWriteStream().
        mview.setReadStream(read_stream);
        mview.setWriteStream(write_stream);

        // Now send first client request on write stream.
        byte sequence = sendClientInfoPacket(write_stream);

        // And wait for response.
        ReadPacket read_packet = new ReadPacket(read_stream);
        // Every reply starts with opcode, sequence and length. An empty packet, or a sequence that
        // does not match the request, is treated as fatal through mview.fatalError().
        byte opcode = read_packet.getOpcodeFromPacket();
        byte seq = read_packet.getSequenceFromPacket();
        short length = read_packet.getLengthFromPacket();
        if (length == 0 || seq != sequence) {
            read_packet.reportBadPacket();
            mview.fatalError();
            return false;
        }
        switch (opcode) {
            // Opcode 22 asks for registration and must carry exactly two bytes, which are not
            // read. Off Windows, the RegisterDialog gets this object as its callback, and
            // auto-connect is cleared before MultiButton_Clicked checks it.
            case 22:
                if (length != 2) {
                    read_packet.reportBadPacket();
                    return false;
                }
                if (!OS.isWindows()) {
                    // Not on Windows, so we need to register.
                    RegisterDialog rd = new RegisterDialog(mview, this, "Mview", write_stream);
                    rd.setVisible(true);
                    Mview.clearAutoConnect();
                } else {    
                    // Send server back simple reply on Windows.
                    WritePacket write_packet = write_stream.getWritePacket();
                    // On Windows the reply is an opcode-2 packet with a single zero byte.
                    // doRegisterCallback then reads the server's answer at once, using the new
                    // sequence.
                    sequence = write_packet.setNewPacket((byte) 2);
                    write_packet.addByteToPacket((byte) 0);
                    write_packet.sendPacket(write_stream);
                    doRegisterCallback(sequence);
                }
                break;
            case 23:
                // Opcode 23: a short is skipped, then the current directory is read, then pairs of
                // group byte and name are read until an empty name. Example: (3,"dev"),(0,"")
                // registers only "dev" with group 3; the terminator's byte is read and discarded.
                read_packet.getShortFromPacket();
                Mview.setCurrentDir(read_packet.getStringFromPacket());
                // Get groups a session may belong to.
                Database.clearVirtualGroupNames();
                for (int group; ; ) {
                    group = read_packet.getByteFromPacket();
                    String name = read_packet.getStringFromPacket();
                    if (name.length() == 0) break;
                    Database.setVirtualGroupName(name, group);
                }
                break;
            // An unknown opcode is reported and the attempt fails, but unlike a bad header it does
            // not call fatalError.
            default:
                read_packet.reportBadPacket();
                return false;
        }
        return true;
    }

    /**
     * connection_in_progress is cleared first, so lines that arrive from now on are shown at once.
     * On failure the warnings are shown before the errors, each in arrival order; both queues are
     * emptied either way.
     */
    protected void processDelayedMessages(boolean status) {
        connection_in_progress = false;
        if (!status) {
            int i;
            for (i = 0; i < warn_vec.size(); i++) {
                WarningDialog.show(mview, (String) warn_vec.elementAt(i));
            }
            for (i = 0; i < err_vec.size(); i++) {
                ErrorDialog.show((String) err_vec.elementAt(i));
            }
        }
        warn_vec.removeAllElements();
        err_vec.removeAllElements();
    }

    /**
     * Builds an opcode-1 packet with a record count of 1, the byte 10, a system number of 0, the
     * revision string "1.0" and the locale. It sends the packet on the given stream and returns
     * the packet's sequence so the reply can be matched.
     */
    protected byte sendClientInfoPacket(DataOutputStream stream) {
        WritePacket write_packet = Mview.getWriteStream().getWritePacket();
        byte sequence = write_packet.setNewPacket((byte) 1);
        write_packet.addShortToPacket((short) 1);    // number of records to store
        write_packet.addByteToPacket((byte) 10);
        write_packet.addByteToPacket((byte) 0);      // system number
        write_packet.addStringToPacket("1.0");       // client software revision
        write_packet.addStringToPacket(Translate.getLocale());
        write_packet.sendPacket(stream);
        return sequence;
    }

    /**
     * Success sets the connected state on mview, which ends the wait loop in
     * completeServerConnection. Failure shows the Comm exception, if there is one, and sets
     * connect_failed, which makes that loop return false.
     */
    public void doConnectCallback(boolean successful) {
        if (successful) {
            mview.setConnectedState(true);
            if (login_line_count != 0) {
                WarningDialog.show(mview, "Login successful");
            }
        } else {
            Exception e = Mview.getComm().getException();
            if (e != null) {
                ErrorDialog.show("Connection failed: " + e);
            } else {
                ErrorDialog.show("Connection failed");
            }
            connect_failed = true;
        }
    }

    /**
     * Once connected, a line goes to the warning dialog only if login lines were shown and that
     * dialog is still visible; otherwise it goes to the error dialog. Before connecting, it is
     * login output for the warning dialog and adds to login_line_count. During an attempt, lines
     * are queued instead, and the count is not raised.
     */
    public void processOutputLine(String line) {
        if (Mview.getConnectedState()) {
            if (login_line_count != 0 && WarningDialog.DialogIsVisible()) {
                if (!connection_in_progress) {
                    WarningDialog.show(mview, line);
                } else {
                    warn_vec.addElement(line);
                }
            } else {
                if (!connection_in_progress) {
                    ErrorDialog.show(line);
                } else {
                    err_vec.addElement(line);
                }
            }
        } else {
            if (!connection_in_progress) {
                setupLoginDialog();
                WarningDialog.show(mview, line);
                login_line_count++;
            } else {
                warn_vec.addElement(line);
            }
        }
    }

    /**
     * Titles the warning dialog only for the first login line, so later lines are added under the
     * same heading.
     */
    protected void setupLoginDialog() {
        if (login_line_count == 0) {
            WarningDialog.setTitle(mview, "Login Messages");
            WarningDialog.setTextLabel(mview, "Output from login scripts");
        }
    }

    /**
     * Follows processOutputLine, except that once connected an error line always goes to the error
     * dialog or err_vec.
     */
    public void processErrorLine(String line) {
        if (Mview.getConnectedState()) {
            if (!connection_in_progress) {
                ErrorDialog.show(line);
            } else {
                err_vec.addElement(line);
            }
        } else {
            if (!connection_in_progress) {
                setupLoginDialog();
                WarningDialog.show(mview, line);
                login_line_count++;
            } else {
                warn_vec.addElement(line);
            }
        }
    }

    /**
     * A server exit counts as fatal only after connecting; a failure before that is reported
     * through doConnectCallback.
     */
    public void commandExited() {
        if (Mview.getConnectedState()) {
            ErrorDialog.show("Server exited unexpectedly");
            mview.fatalError();
        }
    }

    // Called when registration with server complete
    public void doRegisterCallback(int sequence) {
        // Reads the server's reply after registration. The byte sequence from the packet is
        // widened with sign extension before the comparison, so a byte sequence passed in as an
        // int, such as -5, still matches. Only opcode 23 is accepted, and it is parsed as in
        // completeServerConnection.
        ReadPacket read_packet = new ReadPacket(read_stream);
        byte opcode = read_packet.getOpcodeFromPacket();
        byte seq = read_packet.getSequenceFromPacket();
        short length = read_packet.getLengthFromPacket();
        if (length == 0 || seq != sequence) {
            read_packet.reportBadPacket();
            mview.fatalError();
            return;
        }
        switch (opcode) {
            case 23:
                read_packet.getShortFromPacket();
                Mview.setCurrentDir(read_packet.getStringFromPacket());
                // Get groups a session may belong to.
                Database.clearVirtualGroupNames();
                for (int group; ; ) {
                    group = read_packet.getByteFromPacket();
                    String name = read_packet.getStringFromPacket();
                    if (name.length() == 0) break;
                    Database.setVirtualGroupName(name, group);
                }
                break;
            default:
                read_packet.reportBadPacket();
                break;
        }
    }

    // CONSTRUCTOR
    public ConnectDialog(Frame parent, boolean modal) {
        // The dialog is always created non-modal.
        super(parent, false);

        // Save ptr to Mview and setup layout.
        mview = (Mview) parent;
        // The modal argument is ignored. The outer layout has two rows: the entry panel, and below
        // it the button panel.
        GridBagLayout gridBagLayout = new GridBagLayout();
	    setLayout(gridBagLayout);

	    setVisible(false);
	    setSize(insets().left + insets().right + 423,
                insets().top + insets().bottom + 260);
	    setBackground(Color.lightGray);

        // Process upper of dialog, the data entered by the user.
        connect_panel = new Panel();
	    gridBagLayout = new GridBagLayout();
	    connect_panel.setLayout(gridBagLayout);
	    // The setBounds values are only initial positions; the GridBagLayout repositions every
	    // component when the container is validated, as setVisible does.
	    connect_panel.setBounds(insets().left,insets().top,423,238);
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = 0;
		gbc.gridy = 0;
		// The upper panel's weighty of 50, against the lower panel's 1, gives almost all extra
		// height to the entry fields.
		gbc.weightx = 50.0;
		gbc.weighty = 50.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0,0,0,0);
	    ((GridBagLayout)getLayout()).setConstraints(connect_panel, gbc);
	    add(connect_panel);

	    // project name label
	    label_project_name = new Label("Project Name");
	    label_project_name.setBounds(11, 19, 89, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(15,10,10,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_project_name, gbc);
	    connect_panel.add(label_project_name);

	    // client IP address label
	    label_client_ip = new Label("Client IP Address");
	    label_client_ip.setBounds(11, 71, 109, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_client_ip, gbc);
	    connect_panel.add(label_client_ip);

	    // server system label
	    label_server_system = new Label("Server System");
	    // Row 2 holds only this label, with no field beside it, so it heads the three rows below;
	    // those labels are indented by a left inset of 35 instead of 10.
	    label_server_system.setBounds(11, 113, 93, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_server_system, gbc);
	    connect_panel.add(label_server_system);

	    // hostname label
	    label_hostname = new Label("Hostname/IP Address");
	    label_hostname.setBounds(36, 145, 135, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0,35,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_hostname, gbc);
	    connect_panel.add(label_hostname);

	    // username label
	    label_username = new Label("Username");
	    label_username.setBounds(36, 177, 73, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0,35,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_username, gbc);
	    connect_panel.add(label_username);

	    // password label
	    label_password = new Label("Password");
	    label_password.setBounds(36, 209, 137, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,35,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(label_password, gbc);
	    connect_panel.add(label_password);

	    // text project name
	    text_project_name = new TextField(20);
        // The project name can't be typed in; only Browse changes it.
        text_project_name.setEditable(false);
	    text_project_name.setBounds(178, 19, 154, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(15,5,10,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_project_name, gbc);
	    connect_panel.add(text_project_name);

	    // text client ip address
	    text_client_ip = new TextField();
	    text_client_ip.setBounds(178, 71, 154, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10,5,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_client_ip, gbc);
	    connect_panel.add(text_client_ip);

	    // text hostname
	    text_hostname = new TextField(20);
	    text_hostname.setBounds(178, 145, 154, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,5,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_hostname, gbc);
	    connect_panel.add(text_hostname);

	    // text username
	    text_username = new TextField();
	    text_username.setBounds(178, 177, 154, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.weightx = 50.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,5,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_username, gbc);
	    connect_panel.add(text_username);

	    // text password
	    text_password = new TextField(20);
	    text_password.setBounds(178, 209, 154, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx= 1;
		gbc.gridy= 5;
		gbc.weightx= 50.0;
		gbc.weighty= 1.0;
		gbc.fill= GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0,5,0,0);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(text_password, gbc);
	    connect_panel.add(text_password);

	    // browse button
	    button_browse = new Button();
	    button_browse.setLabel("Browse ...");
	    button_browse.setBounds(344, 19, 68, 23);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(15, 10, 10, 10);
	    ((GridBagLayout)connect_panel.getLayout()).setConstraints(button_browse, gbc);
	    connect_panel.add(button_browse);

        // Process lower part of dialog, the button panel.
        panel_connect_lower = new Panel();
 	    // A 1x1 GridLayout makes the MultiButton fill the lower panel.
 	    panel_connect_lower.setLayout(new GridLayout(1, 1, 0, 0));
	    panel_connect_lower.setBounds(insets().left,insets().top,0,0);
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx= 50.0;
		gbc.weighty= 1.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10,0,10,10);
	    ((GridBagLayout)getLayout()).setConstraints(panel_connect_lower, gbc);
	    add(panel_connect_lower);

        setTitle("Connect to Host System");
        Mview.adjustTextComponent(text_project_name);
        Mview.adjustTextComponent(text_client_ip);
        Mview.adjustTextComponent(text_hostname);
        Mview.adjustTextComponent(text_username);
        Mview.adjustTextComponent(text_password);
        // Echoing '*' hides the typed password.
        text_password.setEchoChar('*');

        // setup window listener
        addWindowListener(Mview.utils);
        // Assign this a listener for the Browse button.
        button_browse.addActionListener(this);

        // Registering this as the Browse listener is only correct while Browse is its sole source,
        // because actionPerformed ignores the event and always browses.
        panel_buttons = new MultiButton(this);
        panel_connect_lower.add(panel_buttons);

        // Initialize values of text fields.
        project = Mview.getProject();
        // The fields start from the project values; the password field is filled only when Mview
        // holds a password.
        text_project_name.setText(project.getString("project_name"));
        text_hostname.setText(project.getString("hostname"));
        text_username.setText(project.getString("username"));
        if (Mview.hasPassword()) {
            text_password.setText(Mview.getPassword());
        }
        String local;
        try {
            local = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            local = "Not on-line";
        }
        text_client_ip.setText(local);

		// Enter in the password field then behaves like pressing Connect.
		text_password.addActionListener(new SymAction());
    }

    // CONSTRUCTOR
    public ConnectDialog(Frame parent, String title, boolean modal, String image) {
        // Delegates the layout to the two-argument constructor, then sets the image and a
        // caller-given title that replaces the fixed one.
        this(parent, modal);
        this.image = image;
        setTitle(title);
    }

    /**
     * Before showing, the dialog is resized to the wider of the two panels' preferred widths and
     * to their summed heights plus 30. Example: 400x230 above and 300x40 below give 400x300. The
     * default button is set only after super.setVisible, on the shown dialog.
     */
    public void setVisible(boolean b) {

        if (b) {
            Dimension upper_dim = connect_panel.getPreferredSize();
            Dimension lower_dim = panel_connect_lower.getPreferredSize();
            int width = Math.max(upper_dim.width, lower_dim.width);
            setSize(width, upper_dim.height + lower_dim.height + 30);
            validate();
            MiscUtils.locateDialog(this);
        }
        super.setVisible(b);
        if (b) {panel_buttons.setDefaultButton(1);}
    }

    /**
     * Passes null, which browseButton_Clicked never reads.
     */
    public void actionPerformed(ActionEvent ae) {
        browseButton_Clicked(null);
    }

	/**
	 * Runs the same path as the Connect button, including its validation.
	 */
	void textPassword_EnterHit(ActionEvent event) {
	    MultiButton_Clicked(1);
	}


}
