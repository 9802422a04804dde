package com.rr.util;

/**
 * Terrain interface which provides access to heights.
 */
public interface ITerrain
{
    /**
     * Returns the surface height at world position x, z.
     */
    float getHeight(float x, float z);
}
