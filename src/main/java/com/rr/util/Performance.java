package com.rr.util;

/**
 * Performance class which logs elapsed milisecs and frames per second.
 */
public final class Performance
{

    /**
     * Single shared instance; all methods are static and update this one.
     */
    private static Performance  instance    = new Performance();

    
    private final Clock         m_clock     = new Clock();
    private int                 m_frames;
    private int                 m_fps;
    

    /**
     * Logs a single frame to be counted against at the next second. Must be called on every frame.
     */
    public static void logFrame()
    {
        instance.m_frames++;

        // Once a full second (1e9 ns) has passed, the frame count so far, including this frame,
        // becomes the fps figure.
        if(instance.m_clock.elapsed() >= 1000000000) {
            instance.m_clock.reset();
            instance.m_fps = instance.m_frames;
            instance.m_frames = 0;
        }
    }


    /**
     * @return The count of frames logged in the last second.
     */
    public static int getFps()
    {
        return instance.m_fps;
    }
    
    
    /**
     * 
     * @return The elapsed milis per frame.
     */
    public static int getDeltaMillis()
    {
        // 60 fps gives 16 ms. Before the first second fps is 0, 1000f/0 is Infinity, and the cast
        // yields Integer.MAX_VALUE.
        return (int)(1000.0f / getFps());
    }
    

    /**
     * @return The currently allocated memory by the JVM.
     */
    public static long getAllocatedMemory()
    {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
}
