/*
 * Callback that receives each decoded packet with the Connection it came from.
 */
package com.rr.net;

public interface SocketListener {

    void process(NetPacket message, Connection sender);

}
