/*
 * Opens an 800x600 window and, each frame, moves an animated sprite with the arrow keys and draws
 * it beside a fixed red sprite through one sprite batch and an orthographic camera. create builds
 * every object that update and render use, so it must run before them. update changes the position
 * and the animation state, and render then draws from those.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.rr.Application;
import com.rr.Keyboard;
import com.rr.RunConfiguration;
import com.rr.core.Texture;
import com.rr.entity.OrthographicCamera;
import com.rr.graphics.Animator2D;
import com.rr.graphics.Sprite;
import com.rr.graphics.SpriteBatch;
import com.rr.math.Color4;
import com.rr.math.IntRect;

/**
 * The engine's start: an animated sprite moved with the arrow keys beside a plain coloured one.
 */
public class ExampleGame extends Application {

	private final Animator2D animator = new Animator2D();
	private SpriteBatch batch;
	private OrthographicCamera camera;
	private Sprite walker;
	private Sprite block;
	/**
	 * Start position of the animated sprite, changed by update and read by render.
	 */
	private float x = 100, y = 100;

	public static void main(String[] args) {
		RunConfiguration config = new RunConfiguration();
		config.windowTitle = "Example";
		config.screenWidth = 800;
		config.screenHeight = 600;
		run(config, ExampleGame.class);
	}

	@Override
	protected void initApp() {
	}

	@Override
	public void create() {
		// A sheet of four 16x16 frames in a row, each its own colour.
		BufferedImage sheet = new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		Color[] frames = { Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE };
		// Each frame's colour fills the 16-pixel column starting at i * 16, so frame 2 covers x 32
		// to 47.
		for (int i = 0; i < frames.length; i++) {
			g.setColor(frames[i]);
			g.fillRect(i * 16, 0, 16, 16);
		}
		g.dispose();

		// The sprite starts on the sheet's first 16x16 cell.
		walker = new Sprite(new Texture(sheet), new IntRect(0, 0, 16, 16));
		animator.addAnimation("walk", 0, 0, 16, frames.length, 4, true, true);
		block = new Sprite(Color4.RED);

		batch = new SpriteBatch();
		camera = new OrthographicCamera(800, 600, -1, 1);
	}

	@Override
	public void update(float dt) {
		// Movement is 200 units per second whatever the frame rate, so at dt = 0.02 a held key
		// moves 4 units. Opposite keys held together cancel, and UP adds to y while DOWN
		// subtracts.
		float step = 200 * dt;
		if (Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_LEFT))
			x -= step;
		if (Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_RIGHT))
			x += step;
		if (Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_DOWN))
			y -= step;
		if (Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_UP))
			y += step;

		animator.update(dt);
		animator.apply(walker);
	}

	@Override
	public void render(float dt) {
		batch.queue(x, y, 0, 128, 128, walker);
		batch.queue(500, 300, 0, 160, 160, block);
		// Both sprites are queued first and then drawn together in one call with the camera's
		// projection and view matrices.
		batch.render(false, true, false, camera.getProjection(), camera.getView());
	}
}
