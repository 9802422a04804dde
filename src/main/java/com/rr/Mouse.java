/*
 * Polls the LWJGL mouse once per update, keeping this update's and the previous update's button
 * states so callers can ask for held, newly pressed or released buttons. update drains the event
 * queue and notifies every registered listener of presses and releases, then of buttons still
 * held, then of motion. The static getters read the single instance stored by the package
 * constructor, so that instance must exist before they are called.
 */
package com.rr;

import com.rr.math.Vector2i;

import java.util.ArrayList;
import java.util.List;

/**
 * Mouse class
 *
 */
public final class Mouse {

    public static interface MouseListener {
        public void onButtonPress(final int button);
        public void onButtonDown(final int button);
        public void onButtonRelease(final int button);

        public void onMouseMove(int x, int y, int dx, int dy);
    }

    private static Mouse instance = null;

    private static final List<MouseListener> processors = new ArrayList<>();

    public static void addMouseListener(final MouseListener p) {
        processors.add(p);
    }

    private final boolean[] m_buttonsCurrent;
    private final boolean[] m_buttonsLast;
    private final List<Integer> m_buttonsDown = new ArrayList<>();
    private final Vector2i position;
    /** LWJGL's getDX/getDY/getDWheel reset on each call, so they are read once an update. */
    private int dx, dy, wheel;

    Mouse() {

        instance = this;
        m_buttonsCurrent = new boolean[org.lwjgl.input.Mouse.getButtonCount()];
        m_buttonsLast = new boolean[org.lwjgl.input.Mouse.getButtonCount()];
        position = new Vector2i(org.lwjgl.input.Mouse.getX(), org.lwjgl.input.Mouse.getY());
    }

    void update() {

        // Copying before the events are read means a button pressed this update is current but not
        // last, so isButtonPressed is true for one update.
        System.arraycopy(m_buttonsCurrent, 0, m_buttonsLast, 0, org.lwjgl.input.Mouse.getButtonCount());

        while (org.lwjgl.input.Mouse.next()) {

            final int button = org.lwjgl.input.Mouse.getEventButton();
            final boolean state = org.lwjgl.input.Mouse.getEventButtonState();

            // Events with no button, such as motion or wheel events, carry -1, which would index
            // outside the arrays.
            if (button == -1)
                continue;

            if (state) {
                for (final MouseListener p : processors)
                    p.onButtonPress(button);

                m_buttonsDown.add(button);
                m_buttonsCurrent[button] = true;
            } else {

                for (final MouseListener p : processors)
                    p.onButtonRelease(button);

                // The cast makes remove drop the value rather than the element at that index.
                m_buttonsDown.remove((Integer) button);
                m_buttonsCurrent[button] = false;
            }
        }

        for (final int button : m_buttonsDown) {
            for (final MouseListener p : processors) {
                // A button left in the list is skipped while LWJGL no longer reports it down.
                if (org.lwjgl.input.Mouse.isButtonDown(button))
                    p.onButtonDown(button);
            }
        }

        dx = org.lwjgl.input.Mouse.getDX();
        dy = org.lwjgl.input.Mouse.getDY();
        wheel = org.lwjgl.input.Mouse.getDWheel();
        // position changes and listeners are notified only when the mouse moved; getX and getY
        // below read LWJGL directly instead.
        if (dx != 0 || dy != 0) {
            position.set(org.lwjgl.input.Mouse.getX(), org.lwjgl.input.Mouse.getY());
            for (final MouseListener p : processors)
                p.onMouseMove(org.lwjgl.input.Mouse.getX(), org.lwjgl.input.Mouse.getY(), dx, dy);
        }
    }

    public static boolean isButtonDown(final int button) {
        return instance.m_buttonsCurrent[button];
    }

    public static boolean isButtonPressed(final int button) {
        return instance.m_buttonsCurrent[button] && !instance.m_buttonsLast[button];
    }

    public static boolean isButtonReleased(final int button) {
        return !instance.m_buttonsCurrent[button] && instance.m_buttonsLast[button];
    }

    public static Vector2i getPosition() {
        return instance.position;
    }

    public static int getX() {
        return org.lwjgl.input.Mouse.getX();
    }

    public static int getY() {
        return org.lwjgl.input.Mouse.getY();
    }

    public static int getDX() {
        return instance.dx;
    }

    public static int getDY() {
        return instance.dy;
    }

    /**
     * Hands back the wheel delta of the last update as a float.
     */
    public static float getWheel() {
        return instance.wheel;
    }
}
