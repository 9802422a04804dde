package com.rr.net;

import com.rr.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for RClient and RServer. Holds the socket listeners and the id-to-class registry used
 * to decode incoming lines.
 */
public abstract class NetSocket {

    /* ============================================================
     * Constants
     * ============================================================ */

    protected static final int PACKET_SIZE = 8192;

    /* ============================================================
     * Fields
     * ============================================================ */

    private final List<SocketListener> socketListeners = new ArrayList<>();
    /**
     * Keys are packet ids from -128 to 127. Registering an id again replaces the class stored for
     * it.
     */
    private final Map<Byte, Class<? extends NetPacket>> typeRegistry = new HashMap<>();

    /* ============================================================
     * Constructors
     * ============================================================ */

    NetSocket() {

    }

    /* ============================================================
     * Methods
     * ============================================================ */

    /**
     * Adds the specified {@link SocketListener} to the {@link ArrayList} of
     * {@link SocketListener}s used to listener for when a packet is received by
     * this {@link NetSocket}.
     *
     * @param listener The {@link SocketListener} to add.
     */

    public void addSocketListener(final SocketListener listener) {
        this.socketListeners.add(listener);
    }

    /**
     * Adds the specified {@link Class} of {@link NetPacket} to the Map of
     * valid {@link NetPacket} types, using the assigned id value.
     *
     * @param id The id of the type to add.
     * @param packetType The {@link Class} of {@link NetPacket} that represents the type.
     */

    public void registerPacketType(final byte id, final Class<? extends NetPacket> packetType) {
        this.typeRegistry.put(id, packetType);
    }

    /**
     * Gets the {@link Class} of {@link NetPacket} corresponding to the specified id.
     *
     * @param id The id of the {@link Class} of {@link NetPacket}.
     */

    protected Class<? extends NetPacket> getPacketType(final byte id) {
        // An unknown id is only logged, and the caller gets null back as the packet type.
        if (!typeRegistry.containsKey(id)) {
            Debug.log("Type registry does not contain packet type with id " + id + ".\nRegister types using NetSocket.registerPacketType()");
        }
        return typeRegistry.get(id);
    }

    /**
     * Package-private so RServer can reach the listeners added through addSocketListener. Returns
     * the live list.
     */
    List<SocketListener> listSocketListeners() {
        return socketListeners;
    }

    /**
     * Blocks on a request to a public echo service and returns the first line of its reply. Throws
     * IOException when the service cannot be reached.
     */
    public static String getPublicIpAddress() throws IOException {

        URL whatismyip = new URL("http://checkip.amazonaws.com");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()))) {

            return in.readLine();
        }

    }

}
