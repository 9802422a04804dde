package com.rr.util;

import com.rr.math.Vector3;

/**
 * A line segment in space with two vectors, 'origin' and 'direction'. Simple operations can be performed on this class.
 */
public class Ray
{

	final public Vector3 origin;
	final public Vector3 direction;
	private float length = 10f;


    public Ray(Vector3 origin, Vector3 direction)
    {
        this.origin = origin;
        this.direction = direction;
    }


    public void setLength(float length)
    {
    	this.length = length;
    }


    public Vector3 getTerrainPoint(ITerrainContainer terrainContainer)
    {        
    	return binarySearch(10, terrainContainer);
    }
    
    
    /**
     * Bisects the ray parameter over [0, length] for a fixed count. At the default length 10 with
     * 10 steps the final interval is 10/1024, about 0.01.
     */
    private Vector3 binarySearch(int maxRecursionCount, ITerrainContainer terrainContainer)
    {
    	float start = 0;
    	float finish = length;
    	
    	Vector3 pp = new Vector3();
    	
    	for(int i = 0; i < maxRecursionCount; i ++) {
    		float halfway = start + ((finish - start) * 0.5f);

    		ITerrain terrain0 = terrainContainer.getTerrain(origin.x + (direction.x * start), origin.z + (direction.z * start));
    		
    		// No terrain at the start point moves the search forward along the ray.
    		if(terrain0 == null) {
    			start = halfway;
    			continue;
    		}
    		
    		float terRx = origin.x + (direction.x * halfway);
    		float RayCr = origin.y + (direction.y * halfway);
    		float terRz = origin.z + (direction.z * halfway);

    		ITerrain terrain1 = terrainContainer.getTerrain(terRx, terRz);
    		
    		// No terrain at the midpoint pulls the far end back toward covered ground.
    		if(terrain1 == null) {
    			finish = halfway;
    			continue;
    		}
    		
    		float terRy = terrain1.getHeight(terRx, terRz);
    		
    		// The result takes the terrain height, not the ray's y, at the last sampled midpoint.
    		// If no midpoint had terrain it stays as new Vector3().
    		pp.set(terRx, terRy, terRz);

    		// The ray is already past the surface at halfway, so the crossing lies nearer the
    		// origin.
    		if((terRy > RayCr && direction.y < 0) || (terRy < RayCr && direction.y > 0)) {
        		finish = halfway;
        		continue;
            }
    		if((terRy < RayCr && direction.y < 0) || (terRy > RayCr && direction.y > 0)) {
        		start = halfway;
        		continue;
            }
    		// Reached when heights match or direction.y is zero, ending the search early.
    		break;
    	}
    	
    	return pp;
    }
}
