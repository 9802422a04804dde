/*
 * Wraps one accepted socket: the constructor opens a line reader and an autoflushing writer on the
 * socket's streams. readLine polls the reader without blocking and collects characters until a
 * newline completes a line. The partly read line and the ping timestamp are per-client state kept
 * between polls.
 */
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
    /**
     * The start of a line whose end has not arrived yet.
     */
    private final StringBuilder partLine = new StringBuilder();

    ConnectedClient(final Socket socket) throws IOException {
        this.connection = new Connection(socket.getInetAddress(), socket.getPort());
        this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        this.writer = new PrintWriter(socket.getOutputStream(), true);
    }

    /**
     * Reads what has arrived without blocking. Returns the next whole line without its line break,
     * or null while its end has not come; a part read stays for the next call.
     */
    String readLine() throws IOException {
        // ready() only reports characters that can be read without blocking, so the loop stops
        // when input runs out and keeps the partial text. Example: "he" arrives and the call
        // returns null, then "llo\r\n" arrives and the next call returns "hello" without the
        // carriage return. Each call returns at most one line; a second buffered line waits for
        // the next call.
        while (this.reader.ready()) {
            final int c = this.reader.read();
            if (c == '\n') {
                final String line = this.partLine.toString();
                this.partLine.setLength(0);
                return line;
            }
            if (c != '\r') {
                this.partLine.append((char) c);
            }
        }
        return null;
    }

}
