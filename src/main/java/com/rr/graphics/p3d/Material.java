/*
 * Holds a model's diffuse texture, null until assigned.
 */
package com.rr.graphics.p3d;

import com.rr.core.Texture;

public class Material {

	public Texture diffuse = null;

}
