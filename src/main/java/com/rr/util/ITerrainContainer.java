package com.rr.util;

/**
 * A class which holds terrain objects.
 */
public interface ITerrainContainer
{
    /**
     * Ray treats a null result as no terrain covering x, z.
     */
    ITerrain getTerrain(float x, float z);
}
