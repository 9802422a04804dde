/*
 * Finds where a ray meets terrain by bisecting the distance along it, from 0 to length, and
 * comparing the terrain height at each midpoint with the ray's height there. Call setLength first
 * if the default search over the first ten units is not wanted.
 */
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
    	// Ten halvings narrow the default 10-unit length to a span of about 0.01 (10 / 1024).
    	return binarySearch(10, terrainContainer);
    }
    
    
    private Vector3 binarySearch(int iterations, ITerrainContainer terrainContainer)
    {
    	float start = 0;
    	float finish = length;
    	
    	Vector3 point = new Vector3();
    	
    	for(int i = 0; i < iterations; i ++) {
    		float halfway = start + ((finish - start) * 0.5f);

    		// If no terrain lies under the current start, the search skips forward to the
    		// midpoint.
    		ITerrain startTerrain = terrainContainer.getTerrain(origin.x + (direction.x * start), origin.z + (direction.z * start));
    		
    		if(startTerrain == null) {
    			start = halfway;
    			continue;
    		}
    		
    		float halfwayX = origin.x + (direction.x * halfway);
    		float rayY = origin.y + (direction.y * halfway);
    		float halfwayZ = origin.z + (direction.z * halfway);

    		ITerrain halfwayTerrain = terrainContainer.getTerrain(halfwayX, halfwayZ);
    		
    		// If no terrain lies under the midpoint, the far end is pulled back to it.
    		if(halfwayTerrain == null) {
    			finish = halfway;
    			continue;
    		}
    		
    		float terrainY = halfwayTerrain.getHeight(halfwayX, halfwayZ);
    		
    		// Returns the last midpoint that had terrain, with y taken from the terrain, not from
    		// the ray; if no step reaches terrain, the point stays as new Vector3() built it.
    		point.set(halfwayX, terrainY, halfwayZ);

    		// For a downward ray, terrain above the ray at the midpoint means the crossing lies
    		// before it, so the far end moves in. Equal heights or a flat ray match neither branch
    		// and end the loop.
    		if((terrainY > rayY && direction.y < 0) || (terrainY < rayY && direction.y > 0)) {
        		finish = halfway;
        		continue;
            }
    		if((terrainY < rayY && direction.y < 0) || (terrainY > rayY && direction.y > 0)) {
        		start = halfway;
        		continue;
            }
    		break;
    	}
    	
    	return point;
    }
}
