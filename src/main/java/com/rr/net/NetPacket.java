/*
 * Sent on the wire as getPacketId(), a bar, then getString().
 */
package com.rr.net;

public interface NetPacket {

    byte getPacketId();

    String getString();
    byte[] getBytes();

}
