/*
 * Identifies a network endpoint by IP address and port, and serves as the key for clients and
 * hosts in the networking code. Two instances are equal when their textual IP forms match,
 * ignoring case, and their ports match. This lets the server find a client's queues and list entry
 * from any equal instance. get returns a matching instance from the shared static list, or
 * resolves the host string into a new one.
 */
package com.rr.net;

import com.rr.Debug;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class Connection {

    /* ============================================================
     * Fields
     * ============================================================ */

    private static final List<Connection> connectionList = new ArrayList<Connection>();

    public final InetAddress address;
    public final int port;

    /* ============================================================
     * Constructors
     * ============================================================ */

    Connection(final InetAddress address, final int port) {
        this.address = address;
        this.port = port;
    }

    /* ============================================================
     * Methods
     * ============================================================ */

    public static Connection get(final String address, final int port) {
        for (final Connection c : connectionList) {
            if (c.address.getHostAddress().equalsIgnoreCase(address) && c.port == port) {
                return c;
            }
        }
        try {
            // getByName also takes a literal IP, which it parses without a lookup.
            return new Connection(InetAddress.getByName(address), port);
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            Debug.warning("Unknown host: " + port + ":" + address);
        }
        // Null means the host did not resolve, so callers must check for it.
        return null;
    }

    @Override
    public String toString() {
        return port + ":" + address.getHostAddress();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Connection) {
            final Connection c = (Connection) obj;
            if (c.address.getHostAddress().equalsIgnoreCase(address.getHostAddress()) && c.port == port) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Lowercasing matches equalsIgnoreCase in equals, so "FE80::1" and "fe80::1" hash alike.
        return address.getHostAddress().toLowerCase().hashCode() * 31 + port;
    }
}
