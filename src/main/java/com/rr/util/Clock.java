package com.rr.util;

/**
 * High-precision clock which can be paused and travelled as desired.
 */
public final class Clock
{

    /**
     * Elapsed time is now (the stop instant while stopped) minus m_start plus m_offset; m_last is
     * the instant of the latest stop or resume.
     */
    private long                m_start;
    private long                m_offset;
    private long                m_last;
    private boolean             m_stopped;


    /**
     * Creates a clock 
     */
    public Clock()
    {
        reset();
    }

    
    /**
     * Resets the clock.
     */
    public void reset()
    {
        m_start = System.nanoTime();
        m_last = System.nanoTime();
        m_offset = 0;
        m_stopped = false;
    }

    
    /**
     * Pauses the clock.
     */
    public void stop()
    {
        // Only records the instant of the first stop. Elapsed holds at that instant until resume
        // subtracts the gap.
        if (!m_stopped) {
            m_last = System.nanoTime();
            m_stopped = true;
        }
    }

    
    /**
     * Resumes a paused clock. Pausing a stopped clock generates no changes. Stopped time elapsed time is not taken into account.
     */
    public void resume()
    {
        // Stopped at 5s and resumed at 8s gives m_offset -= 3s, so elapsed leaves out those three
        // seconds. A running clock has no gap to leave out.
        if (m_stopped) {
            m_offset -= System.nanoTime() - m_last;
            m_last = System.nanoTime();
            m_stopped = false;
        }
    }

    
    /**
     * Travels in time. Positive numbers travel in the future, negative in the past.
     * 
     * @param delta
     *            - The amount of 'nanosecs' to travel.
     */
    public void travel(long delta)
    {
        m_offset += delta;
    }
    

    /**
     * @return The elapsed 'nanosecs' on the clock.
     */
    public long elapsed()
    {
        return (m_stopped ? m_last : System.nanoTime()) - m_start + m_offset;
    }
}
