/*
 * Opens and manages the application window either as a bare LWJGL Display or, when the run
 * configuration asks for Swing, as a Display embedded in a canvas inside a JFrame. Most public
 * operations check the static swing flag and route to the frame or to Display. The lifecycle is
 * ordered: init reads the configuration and prepares the pixel format, context attributes and, in
 * Swing mode, the frame and canvas. create then builds the GL context, the shared drawable and the
 * input objects, update runs once per frame while isAlive stays true, and destroy releases the
 * window. All state is static and shared by every caller.
 */
package com.rr;

import com.rr.graphics.GLState;
import com.rr.math.Color4;
import com.rr.math.Vector4;
import com.rr.res.Resource;

import java.awt.Canvas;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.swing.JFrame;

import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.opengl.ContextAttribs;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.opengl.SharedDrawable;

public final class Screen {
    /**
     * Built in init and consumed by Display.create in create, so init must run first.
     */
    private static PixelFormat format;
    private static ContextAttribs attribs;
    /**
     * Created in create from the main context's drawable; null until then, so createShared needs
     * create to have run.
     */
    private static SharedDrawable sharedDrawable;

    //Swing
    private static boolean swing;
    /**
     * Frame and canvas stay null unless Swing mode is on; isAlive and destroy test frame for null
     * to tell the modes apart.
     */
    private static JFrame frame;
    private static Canvas canvas;
    /**
     * Set only by the frame's closing listener and read by isAlive.
     */
    private static boolean closed;
    /**
     * Created after the GL context exists and advanced in update after Display.update.
     */
    private static Keyboard keyboard;
    private static Mouse mouse;

    /**
     * Window size saved when entering fullscreen and restored on leaving; setFullscreen's early
     * return means they are read only after being written.
     */
    private static int windowedWidth;
    private static int windowedHeight;

    public static void clear() {
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    public static void setPosition(int x, int y) {
        if (swing)
            frame.setLocation(x, y);
        else
            Display.setLocation(x, y);
    }

    /**
     * GL keeps the old viewport when the window changes size, so this refits it to the current
     * drawable area.
     */
    public static void updateViewport() {
        GL11.glViewport(0, 0, Screen.getWidth(), Screen.getHeight());
    }

    public static void setResizable(boolean resizable) {
        if (swing)
            frame.setResizable(resizable);
        else
            Display.setResizable(resizable);
    }

    /**
     * Failures are printed and swallowed; the caller gets no signal.
     */
    public static void setConfiguration(float gamma, float brightness, float contrast) {
        try {
            Display.setDisplayConfiguration(gamma, brightness, contrast);
        } catch (LWJGLException e) {
            e.printStackTrace();
        }
    }

    public static void setFullscreen(boolean fullscreen) {
        // Makes repeated requests no-ops, so the saved windowed size is never overwritten by the
        // fullscreen size.
        if(isFullscreen() == fullscreen)
            return;
        try {
            if (fullscreen) {
                // In Swing mode isFullscreen is always false, so only a request to enter
                // fullscreen reaches here and it is refused with a warning.
                if (swing) {
                    Debug.warning("Fullscreen can only be set on non swing window.");
                    return;
                }
                // Captured before switching because afterwards getWidth and getHeight report the
                // fullscreen size.
                windowedWidth = getWidth();
                windowedHeight = getHeight();
                // Fullscreen always takes the primary monitor's current mode and resolution.
                DisplayMode fullscreenMode = Monitor.getPrimary().getDisplayMode();
                Display.setDisplayModeAndFullscreen(fullscreenMode);
            } else {
                // The windowed mode is set back before fullscreen is turned off, so the window
                // reappears at its earlier size.
                Display.setDisplayMode(new DisplayMode(windowedWidth, windowedHeight));
                Display.setFullscreen(false);
            }
        } catch (LWJGLException e) {
            e.printStackTrace();
        }
    }

    public static void toggleFullscreen() {
        setFullscreen(!isFullscreen());
    }

    public static void setTitle(String title) {
        if (swing)
            frame.setTitle(title);
        else
            Display.setTitle(title);
    }

    public static void setVSync(boolean vsync) {
        // Swing mode only warns, leaving vsync unchanged.
        if (swing)
            Debug.warning("Cannot use vsync in swing window.");
        else
            Display.setVSyncEnabled(vsync);
    }

    /**
     * Sets both the colour Display shows before the first frame and the GL clear colour; only the
     * vector's first three components reach Display.
     */
    public static void setBackground(Color4 color) {
        Vector4 vec = color.toVector();
        Display.setInitialBackground(vec.x, vec.y, vec.z);

        GLState.setClearColor(color);
    }

    public static void setIcon(BufferedImage... icons) {
        // LWJGL takes icons as byte buffers, one converted per image in the same order; Swing
        // takes the images directly.
        if (!swing) {
            ByteBuffer[] buffers = new ByteBuffer[icons.length];
            for (int i = 0; i < icons.length; i++) {
                buffers[i] = Resource.toByteBuffer(icons[i]);
            }
            Display.setIcon(buffers);
        } else frame.setIconImages(Arrays.asList(icons));
    }

    public static int getX() {
        return swing ? frame.getLocationOnScreen().x : Display.getX();
    }

    public static int getY() {
        return swing ? frame.getLocationOnScreen().y : Display.getY();
    }

    public static int getWidth() {
        // In Swing mode the canvas size is used, so the frame's borders and title bar are not
        // counted.
        return swing ? canvas.getWidth() : Display.getWidth();
    }

    public static int getHeight() {
        return swing ? canvas.getHeight() : Display.getHeight();
    }

    public static String getTitle() {
        return swing ? frame.getTitle() : Display.getTitle();
    }

    public static boolean isFullscreen(){
        // A Swing window never reports fullscreen.
        return swing ? false : Display.isFullscreen();
    }

    public static boolean hasFocus() {
        // Asks Display in both modes.
        return Display.isActive();
    }

    public static String getClipboard() {
        return Sys.getClipboard();
    }

    public static String getGraphicsDriverAdapter() {
        return Display.getAdapter();
    }

    public static JFrame getFrame() {
        return frame;
    }

    public static Canvas getCanvas() {
        return canvas;
    }

    /**
     * Makes the shared drawable current on the calling thread so that thread can issue GL calls
     * sharing objects with the main context; synchronizing on the drawable keeps two threads from
     * doing this at once.
     */
    public static void createShared() {
        synchronized (sharedDrawable) {
            try {
                sharedDrawable.makeCurrent();
            } catch (LWJGLException e) {
                e.printStackTrace();
            }
        }
    }

    // Internal
    static void init(RunConfiguration config) {
        // Errors from Display are printed and init returns early, leaving later fields unset.
        try {
            DisplayMode displayMode = new DisplayMode(config.screenWidth, config.screenHeight);
            Display.setDisplayMode(displayMode);
            // Alpha 8, depth 8, stencil 0, and the configured sample count for multisampling.
            format = new PixelFormat(8, 8, 0, config.samples);
            // An ES profile always asks for version 2.0, ignoring the configured version numbers.
            boolean es = config.context.esProfile;
            attribs = new ContextAttribs(
                    es ? 2 : config.context.versionMajor,
                    es ? 0 : config.context.versionMinor)
                    .withDebug(Debug.config.debug)
                    .withForwardCompatible(config.context.forwardCompat && !es && config.context.versionMajor >= 3);
            // Forward compatibility exists from version 3.0 on and profiles from 3.2 on, so an ES
            // context or an older version is given neither flag.
            if (es)
                attribs = attribs.withProfileES(es);
            else if (config.context.versionMajor > 3 || (config.context.versionMajor == 3 && config.context.versionMinor >= 2))
                attribs = attribs.withProfileCore(config.context.coreProfile);
            // A null title leaves Display's default title in place.
            if (config.windowTitle != null)
                Display.setTitle(config.windowTitle);
            Display.setResizable(config.windowResizable);
            // Set here, so the routing methods give bare Display behaviour until init has run.
            swing = config.swing;
            // The frame and canvas both get the configured size; the canvas becomes the Display's
            // parent in create.
            if (swing) {
                frame = new JFrame(config.windowTitle);
                frame.setSize(config.screenWidth, config.screenHeight);
                frame.setResizable(config.windowResizable);
                canvas = new Canvas();
                canvas.setSize(config.screenWidth, config.screenHeight);
            }
        } catch (LWJGLException e) {
            e.printStackTrace();
        }
    }

    static void create() {
        try {
            if (swing) {
                // The frame is shown and holds the canvas before Display is parented and created,
                // so the GL context is created inside the canvas.
                frame.setVisible(true);
                frame.add(canvas);
                Display.setParent(canvas);
                // Only windowClosing does any work; the other callbacks are left empty.
                frame.addWindowListener(new WindowListener() {
                    @Override
                    public void windowOpened(WindowEvent e) {
                    }

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Sets the flag read by isAlive(), since Display.isCloseRequested does not
                        // see a Swing frame closing. The frame is disposed in destroy(), once the
                        // loop has stopped drawing into it.
                        closed = true;
                    }

                    @Override
                    public void windowClosed(WindowEvent e) {
                    }

                    @Override
                    public void windowIconified(WindowEvent e) {
                    }

                    @Override
                    public void windowDeiconified(WindowEvent e) {
                    }

                    @Override
                    public void windowActivated(WindowEvent e) {
                    }

                    @Override
                    public void windowDeactivated(WindowEvent e) {
                    }
                });
            }
            // Uses the pixel format and context attributes prepared by init.
            Display.create(format, attribs);
            // Shares objects with the context just created, for use by createShared.
            sharedDrawable = new SharedDrawable(Display.getDrawable());
            keyboard = new Keyboard();
            mouse = new Mouse();
            // Sizes the viewport to the new drawable once; later size changes need updateViewport.
            GL11.glViewport(0, 0, getWidth(), getHeight());
            Monitor.initConnectedMonitors();
        } catch (LWJGLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Display.sync sleeps to hold the frame rate near fpsCap, Display.update then swaps buffers
     * and polls input, and only after that do the keyboard and mouse read the new input state.
     */
    static void update(int fpsCap) {
        Display.sync(fpsCap);
        Display.update();
        keyboard.update();
        mouse.update();
    }

    static boolean isAlive() {
        // Either a Display close request or, in Swing mode, a closing frame ends the loop.
        if (Display.isCloseRequested() || (frame != null && closed))
            return false;
        return true;
    }

    static boolean wasResized() {
        return Display.wasResized();
    }

    static void destroy() {
        // The GL context is destroyed before the frame that hosts its canvas is disposed.
        Display.destroy();
        if (frame != null)
            frame.dispose();
    }
}
