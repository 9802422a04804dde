package com.rr.net;

import com.rr.Debug;
import com.rr.res.Json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs one TCP connection on a background thread. Each line is "id|payload", and "ping" is echoed
 * back. With autoFlush, packets are handed to listeners on that thread; otherwise they are queued
 * until flush(). With directSend, packets are written on the caller's thread; otherwise the master
 * thread writes them.
 */
public class RClient extends NetSocket {

    /* ============================================================
     * Fields
     * ============================================================ */

    private final Socket socket;
    private PrintWriter writer;
    private BufferedReader reader;
    private Connection connection, host;

    private Thread tcpMaster;

    private volatile boolean blocked;
    private byte blockedType;

    private volatile boolean running;
    private final boolean autoHandlePackets, sendPacketsDirect;
    private volatile boolean hasConnected;
    private final List<NetPacket> tcpQueueIn, tcpQueueOut;
    /**
     * This list is separate from the one in NetSocket. Because addSocketListener is overridden,
     * only listeners added through RClient receive packets.
     */
    private final List<SocketListener> socketListeners = new ArrayList<SocketListener>();

    /* ============================================================
     * Constructors
     * ============================================================ */

    public RClient() {
        this(true, true);
    }

    public RClient(final boolean autoFlush) {
        this(autoFlush, true);
    }

    public RClient(final boolean autoFlush, final boolean directSend) {
        this.socket = new Socket();
        this.autoHandlePackets = autoFlush;
        this.sendPacketsDirect = directSend;
        // Null when packets are auto-handled, so flush() returns before touching it.
        this.tcpQueueIn = autoFlush ? null : Collections.synchronizedList(new ArrayList<NetPacket>());
        // Null when sending directly. sendTcp and the master loop check sendPacketsDirect before
        // using it.
        this.tcpQueueOut = directSend ? null : new ArrayList<NetPacket>();
        this.hasConnected = false;
    }

    /* ============================================================
     * Methods
     * ============================================================ */

    /**
     * Adds the specified {@link SocketListener} to the {@link List} of
     * {@link SocketListener}s this {@link RClient} uses to handle the
     * receiving of data.
     */

    public void addSocketListener(final SocketListener handler) {
        this.socketListeners.add(handler);
    }

    /**
     * Connects to the specified {@link Connection}, with a time out of 0.
     *
     * @param host The {@link Connection} to connect to.
     */

    public void connect(final Connection host) {
        // A timeout of 0 makes Socket.connect wait without limit.
        this.connect(host, 0);
    }

    /**
     * Blocks the {@link Thread} until a {@link NetPacket} of the specified type
     * is received.
     *
     * @param packetId The ID of the packet to wait for.
     */

    public void waitForPacket(final byte packetId) {
        // Busy-waits in 1 ms sleeps until the master thread reads a packet with this id and clears
        // the flag. An interrupt is printed and the wait continues. There is no time limit.
        this.blocked = true;
        this.blockedType = packetId;
        while (this.blocked) {
            try {
                Thread.sleep(1L);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects to the specified {@link Connection}, and starts the TCP master
     * {@link Thread}.
     *
     * @param host The {@link Connection} to connect to.
     * @param timeout The timeout value to be used in milliseconds.
     * @see RClient#disconnect()
     */

    public void connect(final Connection host, final int timeout) {

        // Stored before the thread starts, so getHost() returns it even if connecting fails.
        this.host = host;

        this.tcpMaster = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    RClient.this.socket.connect(new InetSocketAddress(host.address, host.port), timeout);
                    // Auto-flush is on so each println leaves at once, since both ping replies and
                    // packets are single lines.
                    RClient.this.writer = new PrintWriter(RClient.this.socket.getOutputStream(), true);
                    RClient.this.reader = new BufferedReader(new InputStreamReader(RClient.this.socket.getInputStream()));
                    RClient.this.connection = new Connection(RClient.this.socket.getInetAddress(), RClient.this.socket.getPort());
                } catch (final IOException e) {
                    // Clears any wait begun before the connection failed, since no packet will come.
                    RClient.this.blocked = false;
                    Debug.error("Connection error", "Failed to connect to host " + host);
                    e.printStackTrace();
                    // On failure the thread ends. hasConnectedSuccessfully() stays false and the
                    // writer stays null.
                    return;
                }

                Debug.log("Successfully connected to host " + host);

                RClient.this.hasConnected = true;
                RClient.this.running = true;

                while (RClient.this.running) {

                    try {

                        String line = null;
                        // ready() keeps readLine from blocking, so queued outgoing packets below
                        // still get sent. The outer loop sleeps 1 ms a pass, so polling leaves the
                        // processor free.
                        while (RClient.this.reader.ready() && (line = RClient.this.reader.readLine()) != null) {

                            // The server sends "ping" and treats the echoed "ping" as a sign that
                            // the client is alive.
                            if (line.equals("ping")) {
                                RClient.this.writer.println("ping");
                                continue;
                            }

                            // Lines without "|", or whose id does not fit a byte, are dropped
                            // silently. For example, "3|{}" gives id 3 and data "{}", while
                            // "300|x" fails parseByte and is skipped.
                            final int seperatorIndex = line.indexOf("|");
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

                                NetPacket packet = Json.fromJson(dataString, packetType);
                                dataString = null;

                                // The wait is released before listeners run, so the waiting thread
                                // may resume while this packet is still being handled.
                                if (RClient.this.blocked && id == RClient.this.blockedType) {
                                    RClient.this.blocked = false;
                                }

                                if (RClient.this.autoHandlePackets) {
                                    for (final SocketListener handler : RClient.this.socketListeners) {
                                        // Listeners run on the master thread. They receive the
                                        // Connection passed to connect, not the one built from the
                                        // socket.
                                        handler.process(packet, host);
                                    }
                                } else {
                                    // The lock matches the one flush() takes when removing from
                                    // this list.
                                    synchronized (RClient.this.tcpQueueIn) {
                                        RClient.this.tcpQueueIn.add(packet);
                                    }
                                }

                            } catch (final Exception e) {
                                // A failure in decoding or in a listener is printed, and the next
                                // line is read.
                                e.printStackTrace();
                            }

                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                        Debug.warning("Failed to read line from TCP reader.");
                    }

                    if (!RClient.this.sendPacketsDirect) {

                        // Packets are sent in order. A packet is removed even when its write
                        // fails, so it is never retried. The lock matches the one sendTcp takes.
                        synchronized (RClient.this.tcpQueueOut) {
                            while (!RClient.this.tcpQueueOut.isEmpty()) {

                                try {
                                    writeData(RClient.this.tcpQueueOut.get(0));
                                }
                                catch (final IOException e) {
                                    e.printStackTrace();
                                    Debug.warning("Failed to write to client stream.");
                                }

                                RClient.this.tcpQueueOut.remove(0);

                            }
                        }

                    }

                    try {
                        Thread.sleep(1L);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }

        }, "Client TCP Master Thread");
        this.tcpMaster.start();

    }

    /**
     * Wire format is one line of "id|payload", e.g. id 4 with payload {"x":1} becomes 4|{"x":1}. A
     * payload containing a line break arrives as two lines. Throws IOException before the
     * connection is made, or when the line could not be written.
     */
    private void writeData(final NetPacket packet) throws IOException {
        if (this.writer == null) {
            throw new IOException("Not connected to host " + this.host);
        }
        this.writer.println(packet.getPacketId() + "|" + packet.getString());
        if (this.writer.checkError()) {
            throw new IOException("Failed to write to host " + this.host);
        }
    }

    /**
     * Sends the specified {@link NetPacket} to the host, or queues it if
     * packets are not sent directly.
     *
     * @param packet The packet to be sent.
     */

    public void sendTcp(final NetPacket packet) {

        if (this.sendPacketsDirect) {
            try {
                writeData(packet);
            }
            catch (final IOException e) {
                e.printStackTrace();
                Debug.warning("Failed to write to client stream.");
            }
        } else {
            // Only the master thread drains this queue, so packets sent before connecting wait
            // until its loop starts.
            synchronized (this.tcpQueueOut) {
                this.tcpQueueOut.add(packet);
            }
        }

    }

    /**
     * Handles all incoming packets that have been received by this
     * {@link RClient} calling all the
     * {@link SocketListener#process(NetPacket, Connection)} methods.
     */

    public void flush() {

        if (this.autoHandlePackets) {
            return;
        }

        // Handles the oldest packet first. Each packet is removed only after every listener has
        // seen it.
        while (!this.tcpQueueIn.isEmpty()) {

            final NetPacket packet = this.tcpQueueIn.get(0);

            if (packet == null) {
                synchronized (this.tcpQueueIn) {
                    this.tcpQueueIn.remove(0);
                }
                continue;
            }

            for (final SocketListener handler : this.socketListeners) {
                handler.process(this.tcpQueueIn.get(0), this.host);
            }

            synchronized (this.tcpQueueIn) {
                // Removal is locked against the master thread adding to the same list.
                this.tcpQueueIn.remove(0);
            }

        }
    }

    /**
     * Stops and closes the connection to the host.
     */

    public void disconnect() {
        try {
            this.running = false;
            // "disconnect" tells the server to drop this client. Any exception here is swallowed,
            // including the one thrown when the writer is null because the client never connected.
            this.writer.println("disconnect");
            this.writer.close();
            this.reader.close();
            this.socket.close();
            // Waits for the master thread to see running go false and leave its loop.
            this.tcpMaster.join();
        } catch (final Exception e) {
        }
    }

    /**
     * Checks if this {@link RClient} has successfully connected to the host
     * successfully.
     *
     * @return Whether this {@link RClient} has successfully connected to the
     *         host.
     */

    public boolean hasConnectedSuccessfully() {
        // Set only after the streams are opened. disconnect() never resets it.
        return this.hasConnected;
    }

    /**
     * Gets the connection details of this {@link RClient}.
     *
     * @return The {@link Connection} of this {@link RClient}.
     */

    public Connection getConnection() {
        // Null until connected. It is built from the socket's remote address and port, so it
        // describes the host's side.
        return this.connection;
    }

    /**
     * Gets the connection details of the host, to which this {@link RClient} is
     * connected.
     *
     * @return The {@link Connection} of the host.
     */

    public Connection getHost() {
        return this.host;
    }

}
