/*
 * Checks how ResourceLoader resolves paths, how XMLNode finds children in a COLLADA document, and
 * the byte layout that Resource.toByteBuffer gives an image.
 */
package com.rr.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.junit.Test;

public class ResourceTest {

	@Test
	public void resourcesResolveLikeTheClassAndMissingOnesAreNull() {
		ResourceLoader loader = new ResourceLoader(ResourceTest.class);
		// A leading slash resolves from the classpath root, while a bare path like
		// "collada/strip.dae" resolves relative to the loader class's package.
		assertTrue(loader.readText("/com/rr/core/tint.glsl").startsWith("#vertex"));
		assertTrue(loader.readText("collada/strip.dae").contains("<COLLADA"));
		// A missing text or image resource yields null instead of an exception.
		assertNull(loader.readText("missing.glsl"));
		assertNull(loader.readImage("missing.png"));
		assertEquals(2, loader.readImage("/com/rr/core/pixels.png").getWidth());
	}

	@Test
	public void xmlNodesSkipTextAndFindChildrenByNameAndAttribute() {
		XMLNode skin = new ResourceLoader(ResourceTest.class).readXML("collada/strip.dae").getChild("COLLADA")
				.getChild("library_controllers").getFirstChild().getChild("skin");
		// Only element children are counted, so text between the tags does not add to the five.
		assertEquals(5, skin.getChildren().size());
		assertEquals(3, skin.getChildren("source").size());
		assertNull(skin.getChild("none"));
		assertNull(skin.getChildByAttribute("id", "none"));
		XMLNode weights = skin.getChild("vertex_weights");
		assertEquals(5, weights.getAttribute("count").getInt());
		assertEquals("1 1 2 1 4", weights.getChild("vcount").getValue());
		assertEquals("#weights", weights.getChildByAttribute("semantic", "WEIGHT").getAttribute("source").getString());
	}

	@Test
	public void imagesBecomeRGBABytes() {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		// In ARGB, 0x80112233 is alpha 0x80, red 0x11, green 0x22 and blue 0x33.
		image.setRGB(1, 0, 0x80112233);
		ByteBuffer bytes = Resource.toByteBuffer(image);
		// Two pixels of four bytes each. Pixel 1 starts at byte 4 and is laid out red, green,
		// blue, then alpha.
		assertEquals(8, bytes.remaining());
		assertEquals(0x11, bytes.get(4));
		assertEquals(0x22, bytes.get(5));
		assertEquals(0x33, bytes.get(6));
		// The cast is needed because 0x80 is -128 as a signed byte.
		assertEquals((byte) 0x80, bytes.get(7));
	}
}
