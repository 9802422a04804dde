/*
 * Draws sprites with SpriteBatch and SpriteRenderer on the game thread and checks pixels read back
 * from the screen. plain() builds a single-colour 2 by 2 texture, and quarters() one with four
 * distinct colours, so a pixel shows which part of the image landed where. With the orthographic
 * 800 by 600 camera, sprite coordinates are screen pixels with y upward. SpriteRenderer without a
 * camera draws in clip space instead.
 */
package com.rr.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

import com.rr.GLGame;
import com.rr.core.Shader;
import com.rr.core.Texture;
import com.rr.core.VAO;
import com.rr.entity.OrthographicCamera;
import com.rr.math.Color4;
import com.rr.res.ResourceLoader;

public class SpriteTest {

	static Texture plain(int argb) {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 4; i++)
			image.setRGB(i % 2, i / 2, argb);
		return new Texture(image);
	}

	/** Top row red | green, bottom row blue | yellow. */
	static Texture quarters() {
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		// setRGB fills row by row from the image's top-left pixel, so the order is red, green,
		// then blue, yellow.
		image.setRGB(0, 0, 2, 2, new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00 }, 0, 2);
		return new Texture(image);
	}

	@Test
	public void spriteBatchDrawsColouredAndTexturedSpritesThroughACamera() {
		GLGame.run(() -> {
			OrthographicCamera camera = new OrthographicCamera(800, 600, -1, 1);
			SpriteBatch batch = new SpriteBatch();
			// Each sprite is 100 px square, and they sit 200 px apart along the bottom edge.
			batch.queue(0, 0, 0, 100, 100, new Sprite(new Color4(0xff0000ff)));
			batch.queue(200, 0, 0, 100, 100, new Sprite(quarters()));
			// A white texture with a red colour comes out red at (450, 50).
			batch.queue(400, 0, 0, 100, 100, new Sprite(plain(0xffffffff), new Color4(0xffff0000)));
			Sprite flipped = new Sprite(quarters());
			flipped.flipY = true;
			batch.queue(600, 0, 0, 100, 100, flipped);
			batch.render(false, false, false, camera.getProjection(), camera.getView());
			assertEquals(0x0000ff, GLGame.pixel(50, 50));
			// y grows upward: the image's first row is the sprite's top.
			assertEquals(0xff0000, GLGame.pixel(225, 75));
			assertEquals(0x0000ff, GLGame.pixel(225, 25));
			assertEquals(0x00ff00, GLGame.pixel(275, 75));
			// flipY swaps the rows, so the flipped sprite's top-left shows blue instead of red.
			assertEquals(0x0000ff, GLGame.pixel(625, 75));
			assertEquals(0xff0000, GLGame.pixel(450, 50));
			// The gap between the first two sprites stays black.
			assertEquals(0x000000, GLGame.pixel(150, 50));
		});
	}

	@Test
	public void spriteBatchDrawsBetweenBeginAndEndInOtherModes() {
		GLGame.run(() -> {
			OrthographicCamera camera = new OrthographicCamera(800, 600, -1, 1);
			Shader shader = new Shader(new ResourceLoader(SpriteBatch.class), "/com/rr/collections/shaders/sprite.vsh",
					"/com/rr/collections/shaders/sprite.fsh");
			SpriteBatch lines = new SpriteBatch(VAO.DrawMode.LINES, shader);
			lines.begin();
			// In LINES mode only the outline is lit. The half-pixel offset puts the left edge on
			// the centres of column 300, so (300, 350) is white while the inside at (350, 350)
			// stays black.
			lines.draw(300.5f, 300.5f, 0, 100, 100, new Sprite(Color4.WHITE));
			lines.end();
			lines.render(false, false, false, camera.getProjection(), camera.getView());
			assertEquals(0xffffff, GLGame.pixel(300, 350));
			assertEquals(0x000000, GLGame.pixel(350, 350));
		});
	}

	@Test
	public void spriteRendererDrawsInClipSpaceAndThroughACamera() {
		GLGame.run(() -> {
			SpriteRenderer renderer = new SpriteRenderer();
			renderer.begin();
			// In clip space, -1 to -0.5 covers pixels 0 to 200 across and 0 to 150 up, so (100,
			// 75) is mid-sprite. The second sprite covers 400 to 600 and 300 to 450, so y 412
			// falls in its red top half and 337 in its blue bottom half.
			renderer.draw(-1, -1, 0, 0.5f, 0.5f, new Sprite());
			renderer.draw(0, 0, 0, 0.5f, 0.5f, new Sprite(quarters()));
			renderer.end();
			assertEquals(0xffffff, GLGame.pixel(100, 75));
			assertEquals(0xff0000, GLGame.pixel(450, 412));
			assertEquals(0x0000ff, GLGame.pixel(450, 337));
			assertEquals(0x000000, GLGame.pixel(600, 75));

			// With a camera set, queued sprites use screen pixels again, and a begin/end pair
			// draws them even with nothing drawn in between.
			renderer.setCamera(new OrthographicCamera(800, 600, -1, 1));
			renderer.queue(700, 0, 0, 50, 50, new Sprite(plain(0xff00ff00)));
			renderer.begin();
			renderer.end();
			assertEquals(0x00ff00, GLGame.pixel(725, 25));
		});
	}
}
