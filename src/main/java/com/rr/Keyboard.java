/*
 * Keeps a snapshot of every LWJGL key's state, which update refreshes from the LWJGL event queue.
 * Static methods answer held, pressed and released queries by reading the single instance that the
 * constructor registers. update must run once per frame so that the pressed and released edges
 * last exactly one update.
 */
package com.rr;

/**
 * Keyboard class. Key codes are LWJGL's, e.g. org.lwjgl.input.Keyboard.KEY_LEFT.
 */
public final class Keyboard {

    /**
     * Set by the constructor; the static queries fail until a Keyboard exists.
     */
    private static Keyboard instance = null;

    private final boolean[] m_keysCurrent = new boolean[org.lwjgl.input.Keyboard.KEYBOARD_SIZE];
    private final boolean[] m_keysLast = new boolean[org.lwjgl.input.Keyboard.KEYBOARD_SIZE];

    Keyboard() {
        instance = this;
    }

    void update() {
        // As in Mouse, the copy before draining events lets pressed and released compare against
        // the previous update.
        System.arraycopy(m_keysCurrent, 0, m_keysLast, 0, m_keysCurrent.length);

        // Only keys with events change, so a key held with no new event stays true.
        while (org.lwjgl.input.Keyboard.next())
            m_keysCurrent[org.lwjgl.input.Keyboard.getEventKey()] = org.lwjgl.input.Keyboard.getEventKeyState();
    }

    public static boolean isKeyDown(final int key) {
        return instance.m_keysCurrent[key];
    }

    public static boolean isKeyPressed(final int key) {
        return instance.m_keysCurrent[key] && !instance.m_keysLast[key];
    }

    public static boolean isKeyReleased(final int key) {
        return !instance.m_keysCurrent[key] && instance.m_keysLast[key];
    }
}
