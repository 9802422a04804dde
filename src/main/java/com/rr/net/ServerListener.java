/*
 * Server callbacks for a client's connect, disconnect and ping timeout, plus packet processing.
 */
package com.rr.net;

public interface ServerListener extends SocketListener {

    void onClientConnect(Connection connection);

    void onClientDisconnect(Connection connection);

    void onClientTimeout(Connection connection);

}
