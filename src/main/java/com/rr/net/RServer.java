package com.rr.net;

import com.rr.Debug;
import com.rr.res.Json;
import com.rr.util.CustomConsole;

import java.awt.Color;
import java.awt.Font;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One thread accepts clients and another services them. Every 10 ms the master thread pings idle
 * clients, times out silent ones, reads up to 10 lines per client, and drains the outgoing queues.
 * A console window opens at construction, and its input lines are returned by readCommand().
 */
public class RServer extends NetSocket {

    /* ============================================================
     * Fields
     * ============================================================ */

    private final ServerSocket socket;
    private Thread tcpMaster, tcpListener;
    private final CustomConsole console;

    private volatile boolean hasClosed, running;
    private int timeout;

    private final Map<Connection, List<NetPacket>> tcpQueueIn;
    private final Map<Connection, List<NetPacket>> tcpQueueOut;
    private final boolean autoHandlePackets, sendPacketsDirect;
    private final List<String> commandStack;
    private final List<ServerListener> serverListeners;
    private final List<ConnectedClient> connectedClients;
    private final List<Connection> connectionList;

    /* ============================================================
     * Constructors
     * ============================================================ */

    public RServer(final int port) {
        // The default maxPing is 10000 ms: a client that has not answered a ping within 10 seconds
        // is timed out.
        this(port, 10000);
    }

    public RServer(final int port, final int maxPing) {
        this(port, true, true, maxPing);
    }

    public RServer(final int port, final boolean autoFlush, final int maxPing) {
        this(port, autoFlush, true, maxPing);
    }

    public RServer(final int port, final boolean autoFlush, final boolean directSend, final int maxPing) {

        ServerSocket s = null;
        try {
            // Allows a backlog of 10 pending connections. If the port cannot be bound, socket is
            // left null and the error is only logged.
            s = new ServerSocket(port, 10);
        } catch (final IOException e) {
            e.printStackTrace();
            Debug.error("Socket error", "Failed to create server socket.");
        } finally {
            // Assigning in finally sets the final field exactly once on both the success and
            // failure paths.
            this.socket = s;
        }

        this.autoHandlePackets = autoFlush;
        this.sendPacketsDirect = directSend;
        // Null when unused. The per-connection lists are created when a client is accepted, on
        // the listener thread, so the maps and lists below are safe across threads.
        this.tcpQueueIn = autoFlush ? null : new ConcurrentHashMap<Connection, List<NetPacket>>();
        this.tcpQueueOut = directSend ? null : new ConcurrentHashMap<Connection, List<NetPacket>>();
        this.commandStack = Collections.synchronizedList(new ArrayList<String>());

        this.timeout = maxPing;

        this.console = new CustomConsole("Server Console") {

            @Override
            protected void handle(final String text) {
                // Console input is appended here, and readCommand() takes it from the front.
                RServer.this.commandStack.add(text);
            }

            @Override
            protected void destroy() {
                // Closing the console window stops the server.
                RServer.this.stop();
            }

        };
        this.console.area.setBackground(Color.BLACK);
        this.console.area.setForeground(Color.WHITE);
        this.console.area.setCaretColor(Color.WHITE);
        this.console.area.setFont(new Font("consolas", Font.PLAIN, 14));
        this.console.open();

        this.serverListeners = new ArrayList<ServerListener>();
        this.connectedClients = new CopyOnWriteArrayList<ConnectedClient>();
        this.connectionList = new CopyOnWriteArrayList<Connection>();

        String publicIp = null;
        try {
            // A blocking network lookup. Failure only changes the log line to report an offline
            // network.
            publicIp = getPublicIpAddress();
        } catch (final IOException e) {
            System.out.println(e);
        }

        Debug.log("Started server on port " + port + (publicIp == null ? " on offline network." : " with public address " + publicIp + "."));

    }

    /* ============================================================
     * Methods
     * ============================================================ */

    /**
     * Adds the specified {@link ServerListener} to the list of
     * {@link ServerListener}s that listen for events generated by this
     * {@link RServer}.
     *
     * @param listener The {@link ServerListener} to be added.
     */

    public void addServerListener(final ServerListener listener) {
        // Registered both as a server listener for connect events and as a socket listener, so
        // process() also receives packets.
        this.serverListeners.add(listener);
        super.addSocketListener(listener);
    }

    /**
     * Starts both the TCP Master and Listener {@link Thread}s for this
     * {@link RServer}.
     *
     * @see RServer#stop()
     */

    public void start() {

        // Without a socket (its error was reported at construction) there is nothing to serve.
        if (this.socket == null) {
            return;
        }

        this.tcpMaster = new Thread(new Runnable() {
            @Override
            public void run() {

                // Set before the listener thread starts, so its loop does not exit at once.
                RServer.this.running = true;

                // tcpListener is created in start() before tcpMaster.start(), so it already exists
                // here.
                RServer.this.tcpListener.start(); // Start the TCP Listener

                long last = System.nanoTime();

                while (RServer.this.running) {

                    final long now = System.nanoTime();

                    // 10,000,000 ns is 10 ms between passes over the clients.
                    if (now - last > 10000000) {

                        for (int i = 0; i < RServer.this.connectedClients.size(); i++) {

                            final ConnectedClient client = RServer.this.connectedClients.get(i);

                            if (client.lastPingMessage == -1L) { // No ping outstanding, send a new one

                                client.writer.println("ping");
                                client.lastPingMessage = System.currentTimeMillis();

                            } else if (System.currentTimeMillis() - client.lastPingMessage > RServer.this.timeout) {  // Timeout
                                // The client is removed from the lists and its socket closed, but
                                // the rest of this pass still tries to read from and write to it.
                                processClientTimeout(client);
                            }

                            try {

                                String line = null;
                                // Reads at most 10 lines per client per pass, so one busy client
                                // cannot hold up the others. Stops early when nothing is ready.
                                for (int j = 0; j < 10; j++) { // Max of 10 loops
                                    // Takes only a whole line, so a line still arriving holds up
                                    // no other client.
                                    if((line = client.readLine()) != null) {

                                        if (line.equals("ping")) {
                                            // The echo clears the outstanding ping, so the next
                                            // pass sends a new one.
                                            client.lastPingMessage = -1L;
                                        } else if (line.equals("disconnect")) {
                                            processClientDisconnect(client);
                                        } else {

                                            final int seperatorIndex = line.indexOf("|");
                                            // Malformed lines are skipped, but each one still uses
                                            // up one of the 10 reads.
                                            if (seperatorIndex < 0) {
                                                continue;
                                            }
                                            String idString = line.substring(0, seperatorIndex);
                                            String dataString = line.substring(seperatorIndex + 1);
                                            final byte id;
                                            try {
                                                id = Byte.parseByte(idString);
                                            } catch (final NumberFormatException e) {
                                                continue;
                                            }
                                            idString = null;

                                            final Class<? extends NetPacket> packetType = getPacketType(id);

                                            try {

                                                final NetPacket packet = Json.fromJson(dataString, packetType);
                                                dataString = null;

                                                if (RServer.this.autoHandlePackets) {

                                                    for (final SocketListener handler : listSocketListeners()) {
                                                        // Listeners run on the master thread, so a slow
                                                        // listener delays every client.
                                                        handler.process(packet, client.connection);
                                                    }

                                                } else {

                                                    // This list was created when the client was
                                                    // accepted. Null packets are not queued.
                                                    final List<NetPacket> messageList = RServer.this.tcpQueueIn.get(client.connection);

                                                    if (packet != null) {
                                                        synchronized (messageList) {
                                                            messageList.add(packet);
                                                        }
                                                    }

                                                }

                                            } catch (final Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }  else {
                                        break;
                                    }
                                }

                            } catch (final IOException e) {
                                Debug.log("Couldn't reach client " + client.connection);  // Couldn't read reader
                            }

                            /////////////////
                            // SENDING DATA
                            /////////////////

                            if (!RServer.this.sendPacketsDirect) {

                                final List<NetPacket> messageList = RServer.this.tcpQueueOut.get(client.connection);

                                // Drains this client's outgoing list in order while holding its
                                // lock.
                                synchronized (messageList) {
                                    while (!messageList.isEmpty()) {

                                        final NetPacket message = messageList.get(0);
                                        writeData(client, message);
                                        messageList.remove(0);

                                    }
                                }

                            }

                            // Realigns i after a removal in this pass. A removed client gives -1,
                            // which the loop increments to 0. For example, if the client at index
                            // 2 times out, i becomes -1 and the pass restarts from index 0.
                            if (RServer.this.connectedClients.indexOf(client) != i) { // Client has a new index while looping I.E. One has just been removed.
                                i = RServer.this.connectedClients.indexOf(client);
                            }

                        }

                        // The timer restarts only after a full pass over all clients.
                        last = now;
                    } else {
                        try {
                            Thread.sleep(1L);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }, "Server TCP Master Thread");

        this.tcpListener = new Thread (new Runnable () {

            @Override
            public void run() {

                long last = System.nanoTime();

                while (RServer.this.running) {

                    final long now = System.nanoTime();

                    // 100,000,000 ns is 100 ms. accept() blocks until a client arrives, so this
                    // only limits how soon the next accept may begin after one returns.
                    if (now - last > 100000000) {

                        try {

                            // Closing the server socket in stop() makes this call throw, which
                            // ends the wait.
                            final Socket connectedSocket = RServer.this.socket.accept();

                            Debug.log("Client " + connectedSocket.getInetAddress().getHostName() + " connected from " + connectedSocket.getPort() + ":" + connectedSocket.getInetAddress().getHostName());

                            final ConnectedClient connectedClient = new ConnectedClient(connectedSocket);

                            // The queues come first, so the master thread finds them once it
                            // sees the client.
                            if (!RServer.this.sendPacketsDirect) {
                                RServer.this.tcpQueueOut.put(connectedClient.connection, new ArrayList<NetPacket>());
                            }
                            if (!RServer.this.autoHandlePackets) {
                                RServer.this.tcpQueueIn.put(connectedClient.connection, new ArrayList<NetPacket>());
                            }
                            getConnectedClients().add(connectedClient);
                            RServer.this.connectionList.add(connectedClient.connection);

                            // Listeners are told about the client only after it has been added to
                            // the lists.
                            for (final ServerListener listener : RServer.this.serverListeners) {
                                listener.onClientConnect(connectedClient.connection);
                            }

                        } catch (final IOException e) {
                            // After stop() closes the socket, the exception is expected and is not
                            // reported.
                            if (!RServer.this.socket.isClosed()) {
                                Debug.warning("Failed to accept connection socket.");
                                e.printStackTrace();
                            }
                        }

                        last = now; // Reset the timer

                    } else {
                        try {
                            Thread.sleep(1L);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }, "Server TCP Listener Thread");

        // Only the master thread is started here; it starts the listener thread itself.
        this.tcpMaster.start();

    }

    /**
     * Same wire format as RClient: one line of "id|payload".
     */
    private void writeData(final ConnectedClient client, final NetPacket packet) {
        client.writer.println(packet.getPacketId() + "|" + packet.getString());
    }

    /**
     * Sends the specified {@link NetPacket} to the specified
     * {@link Connection}.
     *
     * @param packet The packet to be sent.
     * @param client The {@link Connection} of the client to send the
     *        {@link NetPacket} to.
     */

    public void sendTcp(final NetPacket packet, final Connection client) {

        final ConnectedClient connectedClient = getClientByConnection(client);

        // A client that has just left is not written to.
        if (connectedClient == null) {
            Debug.log("Couldn't reach client " + client);
            return;
        }

        // Without directSend the master thread writes it, as it drains this client's queue.
        if (!this.sendPacketsDirect) {
            final List<NetPacket> messageList = this.tcpQueueOut.get(connectedClient.connection);
            synchronized (messageList) {
                messageList.add(packet);
            }
            return;
        }

        writeData(connectedClient, packet);

    }

    /**
     * Sends the specified {@link NetPacket} to <b>all</b>
     * clients currently connected to this {@link RServer}.
     *
     * @param packet The packet to be sent.
     */

    public void sendTcpToAll(final NetPacket packet) {

        for (int i = 0; i < this.connectedClients.size();i++) {

            final ConnectedClient client = this.connectedClients.get(i);

            sendTcp(packet, client.connection);

            synchronized (this.connectedClients) {

                // Same realignment as in the master loop, in case a client was removed meanwhile.
                // A removed client gives -1: its successor has moved into index i, so i steps back
                // one and no client is sent to twice.
                final int index = this.connectedClients.indexOf(client);
                if (index != i) {
                    i = index < 0 ? i - 1 : index;
                }

            }

        }
    }

    private void processClientDisconnect(final ConnectedClient client) {

        // Listeners are told before the client is removed, so they can still look it up and send
        // to it.
        for (final ServerListener listener : this.serverListeners) {
            listener.onClientDisconnect(client.connection);
        }

        // The removal from connectionList relies on Connection.equals. Closing the writer closes
        // the client's socket.
        getConnectedClients().remove(client);
        this.connectionList.remove(client.connection);
        client.writer.close();

    }

    private void processClientTimeout(final ConnectedClient client) {

        for (final ServerListener listener : this.serverListeners) {
            listener.onClientTimeout(client.connection);
        }

        getConnectedClients().remove(client);
        this.connectionList.remove(client.connection);
        client.writer.close();

    }

    /**
     * Checks whether this {@link RServer} knows of a client with the specified
     * {@link Connection}.
     *
     * @param c The {@link Connection} to look for.
     * @return Whether this {@link RServer} knows of a client with the specified
     *         {@link Connection}.
     */

    public boolean knowsConnection(final Connection c) {
        // Matches by Connection.equals, meaning the same address text and port.
        if (this.getClientByConnection(c) == null) {
            return false;
        } else {
            return true;
        }
    }

    private ConnectedClient getClientByConnection(final Connection c) {
        for (final ConnectedClient client : this.getConnectedClients()) {
            if (client.connection.equals(c)) {
                return client;
            }
        }
        return null;
    }

    /**
     * Handles all incoming packets that have been received by this
     * {@link RServer} calling all the
     * {@link SocketListener#process(NetPacket, Connection)} methods.
     */

    public void update() {

        if (this.autoHandlePackets) {
            return;
        }

        // Entries stay after a client leaves, so packets received before it left are still
        // delivered.
        for (final Connection connection : this.tcpQueueIn.keySet()) {

            final List<NetPacket> messageList = this.tcpQueueIn.get(connection);

            // Listeners run while this lock is held, so the master thread blocks on adding to this
            // client's list until they finish.
            synchronized (messageList) {
                while (!messageList.isEmpty()) {

                    final NetPacket message = messageList.get(0);

                    for (final SocketListener handler : listSocketListeners()) {
                        handler.process(message, connection);
                    }

                    messageList.remove(0);

                }

            }

        }

    }

    /**
     * Stops and closes this {@link RServer}.
     */

    public void stop() {

        try {

            this.running = false;

            // Points System.out and System.err back at the process's standard output and error
            // streams.
            System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
            System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err)));

            for (final ConnectedClient client : getConnectedClients()) {
                client.writer.close();
                client.reader.close();
            }

            // Closing the server socket wakes the listener thread from accept(). A server whose
            // socket failed, or that never started, has no socket or threads.
            if (this.socket != null) {
                this.socket.close();
            }

            try {
                // Waits for both loops to see running go false. When stop() is called from the
                // console's destroy(), it runs on that thread; called from a listener, it runs on
                // one of the two loops, which then ends after it returns.
                if (this.tcpMaster != null && Thread.currentThread() != this.tcpMaster) {
                    this.tcpMaster.join();
                }
                if (this.tcpListener != null && Thread.currentThread() != this.tcpListener) {
                    this.tcpListener.join();
                }
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }

            // Set only when no IOException was thrown above.
            this.hasClosed = true;

        } catch (final IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks if this {@link RServer} has successfully closed yet.
     *
     * @return Whether this {@link RServer} has closed.
     */

    public boolean hasClosed() {
        return this.hasClosed;
    }

    /**
     * Reads the command at the bottom of the command stack. Commands are added
     * when text is entered in the server console.
     *
     * @return The command entered in the Console, or null if there isn't a
     *         command available.
     */

    public String readCommand() {

        // Commands come out oldest first.
        if (!this.commandStack.isEmpty()) {
            final String command = this.commandStack.get(0);
            this.commandStack.remove(0);
            return command;
        }

        return null;

    }

    /**
     * Gets the number of clients currently connected to this {@link RServer}.
     *
     * @return The number of clients currently connected.
     */

    public int getNumberOfClients() {
        return this.connectedClients.size();
    }

    /**
     * Gets the {@link List} of {@link Connection}s currently connected to
     * this {@link RServer}.
     *
     * @return The {@link List} of {@link Connection}s.
     */

    public List<Connection> getConnections() {
        // Returns the live list, which changes as clients connect and leave.
        return this.connectionList;
    }

    /**
     * The lock on this RServer is held only while the reference is fetched; callers iterate the
     * list without it.
     */
    private synchronized List<ConnectedClient> getConnectedClients() {
        return this.connectedClients;
    }

}
