package com.rr.util;

/**
 * A simple float pointer implementation used as a return value for different methods.
 */
public final class FloatPtr
{

    public float value;


    public FloatPtr()
    {
    }


    public FloatPtr(float val)
    {
        value = val;
    }


    public void set(float val)
    {
        value = val;
    }


    /**
     * Uses float ==, so NaN never equals itself while 0.0f and -0.0f compare equal.
     */
    @Override
    public boolean equals(Object object)
    {
        if(!(object instanceof FloatPtr)) {
            return false;
        }
        FloatPtr other = (FloatPtr)object;
        if(other.value == value) {
            return true;
        }
        return false;
    }
}
