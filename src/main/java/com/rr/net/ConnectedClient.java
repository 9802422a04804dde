package com.rr.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A client accepted by an RServer, with its line streams and ping state.
 */
final class ConnectedClient {

    final Connection connection;
    final BufferedReader reader;
    /**
     * Flushes each line, like RClient's writer.
     */
    final PrintWriter writer;
    /**
     * When the outstanding ping was sent, in milliseconds, or -1 while none is outstanding.
     */
    long lastPingMessage = -1L;

    ConnectedClient(final Socket socket) throws IOException {
        this.connection = new Connection(socket.getInetAddress(), socket.getPort());
        this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        this.writer = new PrintWriter(socket.getOutputStream(), true);
    }

}
