/*
 * Wraps each display mode LWJGL reports as a Monitor. initConnectedMonitors fills the shared list
 * and picks the mode equal to the desktop mode as the primary, which the static getters then hand
 * out.
 */
package com.rr;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Represents a "monitor" (e.g. Computer screen). Monitor class takes monitors configuration from Display class and stores them.
 * Monitor can't be instantiated outside its package.
 *
 */
public final class Monitor {
    
    static final List<Monitor> monitors = new ArrayList<>();
    static Monitor initialMonitor;
    static boolean on = true;
    
    static void initConnectedMonitors() {
        try {
            for (DisplayMode mode : Display.getAvailableDisplayModes()) {
                Monitor monitor = new Monitor(mode);
                monitors.add(monitor);
                if (mode.equals(Display.getDesktopDisplayMode()))
                    initialMonitor = new Monitor(mode);
            }
        } catch (LWJGLException e) {
            e.printStackTrace();  
        }
    }
    
    DisplayMode m_mode;
    
    Monitor(DisplayMode mode) {
        m_mode = mode;
    }
    
    public DisplayMode getDisplayMode() {
        return m_mode;
    }
    
    public int getWidth() {
        return m_mode.getWidth();
    }
    
    public int getHeight() {
        return m_mode.getHeight();
    }
    
    public int getFrequency() {
        return m_mode.getFrequency();
    }
    
    public int getBits() {
        return m_mode.getBitsPerPixel();
    }
    
    public boolean fullscreenCapable() {
        return m_mode.isFullscreenCapable();
    }
    
    public static Monitor getPrimary() {
        return initialMonitor;
    }
    
    public static List<Monitor> getMonitors() {
        // Returns the shared list itself, so callers see later additions.
        return monitors;
    }
}
