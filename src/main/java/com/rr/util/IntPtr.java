/*
 * Mutable int holder that lets a method return a value through its argument.
 */
package com.rr.util;

public final class IntPtr
{

    public int value;


    public IntPtr()
    {
    }


    public IntPtr(int val)
    {
        value = val;
    }


    public void set(int val)
    {
        value = val;
    }
}
