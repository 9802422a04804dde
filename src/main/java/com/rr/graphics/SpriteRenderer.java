/*
 * Batches textured and untextured quads. begin binds this renderer as the one active batch, and
 * draw appends four vertices, their uvs and a texture slot, plus six indices, per sprite into CPU
 * buffers. end uploads those buffers into one VAO and renders them with the built-in shader.
 * Sprites passed to queue are held back and drawn at the start of end, after every direct draw
 * call. Up to 32 distinct textures per batch get sampler slots in first-use order; a sprite
 * without a texture, or past that limit, gets slot -1 and renders white. The camera, depth, alpha
 * and culling settings are read only in end.
 */
package com.rr.graphics;

import com.rr.Debug;
import com.rr.core.Shader;
import com.rr.core.Texture;
import com.rr.core.VAO;
import com.rr.entity.Camera;
import com.rr.math.IntRect;
import com.rr.math.Matrix4;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.BufferUtils;

/**
 * Collects sprites between begin and end into one draw call. At most capacity sprites fit per
 * batch; draw leaves out any past that.
 */
public class SpriteRenderer {

	/**
	 * Shared by every instance, so only one renderer can be between begin and end at a time; end
	 * resets it to null.
	 */
	private static SpriteRenderer bound = null;

	/**
	 * Maximum sprites per batch and the size of every buffer below; for example, 1000 gives room
	 * for 4000 vertices and 6000 indices.
	 */
	private final int capacity;
	private final VAO vao;

	private final Shader shader;
	private FloatBuffer positionBuffer;
	private FloatBuffer uvBuffer;
	private FloatBuffer textureBuffer;
	private IntBuffer indexBuffer;

	/**
	 * Textures used in the current batch; a texture's index in this list is its slot value in the
	 * vertex data and the unit it is bound to in end.
	 */
	private final List<Texture> m_textures = new ArrayList<Texture>();
	/**
	 * Sprites written since begin; sprite n owns vertices 4n to 4n+3.
	 */
	private int spriteCounter;

	/**
	 * Sprites from queue, drawn through draw and then cleared in end.
	 */
	private final List<SpriteData> m_queued = new ArrayList<SpriteData>();

	private Camera camera;
	private boolean depth;
	private boolean alpha;
	private boolean culling;

	public SpriteRenderer() {
		this(1000);
	}

	public SpriteRenderer(int size) {
		capacity = size;
		vao = new VAO();

		// Both shader stages sit in one string, marked #vertex and #fragment. The fragment stage
		// maps slot -1 to white, picks the sampler by rounding the slot, and discards texels whose
		// alpha is exactly 0.
		String shaderSource = "#vertex\n"
				+ "#version 130\n"
				+ "attribute vec3 inPosition;\n"
				+ "attribute vec2 inUv;\n"
				+ "attribute float inTexture;\n"
				+ "varying vec2 passUv;\n"
				+ "varying float passTexture;\n"
				+ "uniform mat4 unProjection;\n"
				+ "uniform mat4 unView;\n"
				+ "void main(void){\n"
				+ "\t\tgl_Position = unProjection * unView * vec4(inPosition, 1.0);\n"
				+ "\t\tpassUv = inUv;\n"
				+ "\t\tpassTexture = int(inTexture);\n"
				+ "}\n"
				+ "#fragment\n"
				+ "#version 130\n"
				+ "varying vec2 passUv;\n"
				+ "varying float passTexture;\n"
				+ "uniform sampler2D unTextures[32];\n"
				+ "void main(void) {\n"
				+ "\t\tvec2 uvs = passUv;\n"
				+ "\t\tvec4 color;\n"
				+ "\t\tif (passTexture == -1.0) {\n"
				+ "\t\t\tcolor = vec4(1);\n"
				+ "\t\t} else {\n"
				+ "\t\t\tswitch(int(passTexture + 0.5)) {\n"
				+ "\t\t\t\tcase  0: color = texture2D(unTextures[ 0], uvs); break;\n"
				+ "\t\t\t\tcase  1: color = texture2D(unTextures[ 1], uvs); break;\n"
				+ "\t\t\t\tcase  2: color = texture2D(unTextures[ 2], uvs); break;\n"
				+ "\t\t\t\tcase  3: color = texture2D(unTextures[ 3], uvs); break;\n"
				+ "\t\t\t\tcase  4: color = texture2D(unTextures[ 4], uvs); break;\n"
				+ "\t\t\t\tcase  5: color = texture2D(unTextures[ 5], uvs); break;\n"
				+ "\t\t\t\tcase  6: color = texture2D(unTextures[ 6], uvs); break;\n"
				+ "\t\t\t\tcase  7: color = texture2D(unTextures[ 7], uvs); break;\n"
				+ "\t\t\t\tcase  8: color = texture2D(unTextures[ 8], uvs); break;\n"
				+ "\t\t\t\tcase  9: color = texture2D(unTextures[ 9], uvs); break;\n"
				+ "\t\t\t\tcase 10: color = texture2D(unTextures[10], uvs); break;\n"
				+ "\t\t\t\tcase 11: color = texture2D(unTextures[11], uvs); break;\n"
				+ "\t\t\t\tcase 12: color = texture2D(unTextures[12], uvs); break;\n"
				+ "\t\t\t\tcase 13: color = texture2D(unTextures[13], uvs); break;\n"
				+ "\t\t\t\tcase 14: color = texture2D(unTextures[14], uvs); break;\n"
				+ "\t\t\t\tcase 15: color = texture2D(unTextures[15], uvs); break;\n"
				+ "\t\t\t\tcase 16: color = texture2D(unTextures[16], uvs); break;\n"
				+ "\t\t\t\tcase 17: color = texture2D(unTextures[17], uvs); break;\n"
				+ "\t\t\t\tcase 18: color = texture2D(unTextures[18], uvs); break;\n"
				+ "\t\t\t\tcase 19: color = texture2D(unTextures[19], uvs); break;\n"
				+ "\t\t\t\tcase 20: color = texture2D(unTextures[20], uvs); break;\n"
				+ "\t\t\t\tcase 21: color = texture2D(unTextures[21], uvs); break;\n"
				+ "\t\t\t\tcase 22: color = texture2D(unTextures[22], uvs); break;\n"
				+ "\t\t\t\tcase 23: color = texture2D(unTextures[23], uvs); break;\n"
				+ "\t\t\t\tcase 24: color = texture2D(unTextures[24], uvs); break;\n"
				+ "\t\t\t\tcase 25: color = texture2D(unTextures[25], uvs); break;\n"
				+ "\t\t\t\tcase 26: color = texture2D(unTextures[26], uvs); break;\n"
				+ "\t\t\t\tcase 27: color = texture2D(unTextures[27], uvs); break;\n"
				+ "\t\t\t\tcase 28: color = texture2D(unTextures[28], uvs); break;\n"
				+ "\t\t\t\tcase 29: color = texture2D(unTextures[29], uvs); break;\n"
				+ "\t\t\t\tcase 30: color = texture2D(unTextures[30], uvs); break;\n"
				+ "\t\t\t\tcase 31: color = texture2D(unTextures[31], uvs); break;\n"
				+ "\t\t\t}\n"
				+ "\t\t}\n"
				+ "\t\tif (color.a == 0.0) discard;\n"
				+ "\t\tgl_FragColor = color;\n"
				+ "}\n";

		shader = new Shader(shaderSource, "sprite");
		shader.start();
		// Attribute locations 0, 1 and 2 carry position, uv and texture slot.
		shader.bindAttribute(0, "inPosition");
		shader.bindAttribute(1, "inUv");
		shader.bindAttribute(2, "inTexture");
		// Points sampler entry i at texture unit i, so a sprite's slot number selects the texture
		// that end binds with bind(slot).
		for (int i = 0; i < 32; i++) {
			shader.setArray("unTextures", i, i);
		}
		shader.stop();

		// Create buffers.
		positionBuffer = BufferUtils.createFloatBuffer(capacity * 4 * 3);
		// Each sprite takes 4 vertices with 3 position floats, 2 uv floats and 1 slot float each,
		// plus 6 ints of indices.
		uvBuffer = BufferUtils.createFloatBuffer(capacity * 4 * 2);
		textureBuffer = BufferUtils.createFloatBuffer(capacity * 4 * 1);
		indexBuffer = BufferUtils.createIntBuffer(capacity * 6);

		camera = null;
		depth = false;
		alpha = false;
		culling = false;

		spriteCounter = 0;
	}

	/**
	 * Stores the sprite for end instead of writing it now. Because end feeds queued sprites
	 * through draw, they land after every direct draw and are dropped if the buffers are already
	 * full.
	 */
	public void queue(float x, float y, float z, float width, float height, Sprite sprite) {
		SpriteData data = new SpriteData();
		data.x = x;
		data.y = y;
		data.z = z;
		data.width = width;
		data.height = height;
		data.sprite = sprite;
		m_queued.add(data);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void setDepth(boolean depth) {
		this.depth = depth;
	}

	public void setAlpha(boolean alpha) {
		this.alpha = alpha;
	}

	public void setBackfaceCulling(boolean cull) {
		culling = cull;
	}

	/**
	 * Rejected with a warning while any renderer is bound, including this one; in that case the
	 * counter and the texture list are not reset.
	 */
	public void begin() {
		if (bound != null) {
			Debug.warning("Cannot bind multiple sprite batches at once! Call SpriteBatch.end to unbind.");
			return;
		}

		spriteCounter = 0;
		m_textures.clear();

		// Bind the sprite batch.
		bound = this;
	}

	/**
	 * Writes nothing for a null sprite, when called outside begin and end, or once the index
	 * buffer lacks room for six more indices.
	 */
	public void draw(float x, float y, float z, float width, float height, Sprite sprite) {
		if (sprite == null) return;

		if (bound == null) {
			Debug.warning("SpriteBatch.begin needs to be called before drawing.");
			return;
		}

		// A full buffer takes no more sprites: the rest of this batch is left out.
		if (indexBuffer.remaining() < 6) {
			Debug.log("Sprite buffer is full.");
			return;
		}

		IntRect rect = sprite.rect;
		float left = 0.0f;
		float right = 0.0f;
		float bottom = 0.0f;
		float top = 0.0f;
		int texture = 0;

		if (sprite.texture == null) {
			// No texture.
			texture = -1;
		} else {
			// UVs are the rect's pixel edges divided by the texture size; for example, left 16 and
			// right 32 on a 64-pixel-wide texture give 0.25 and 0.5.
			left   = (float) rect.left()   / sprite.texture.getSize().x;
			right  = (float) rect.right()  / sprite.texture.getSize().x;
			bottom = (float) rect.bottom() / sprite.texture.getSize().y;
			top    = (float) rect.top()    / sprite.texture.getSize().y;
			// Flipping swaps only the uv edges; the vertex positions stay the same.
			if (sprite.flipX) {
				float tmp = left;
				left = right;
				right = tmp;
			}
			if (sprite.flipY) {
				float tmp = bottom;
				bottom = top;
				top = tmp;
			}

			// Slots follow first use: the first texture drawn in a batch is 0, the next new one is
			// 1, and so on.
			if (m_textures.contains(sprite.texture)) {
				texture = m_textures.indexOf(sprite.texture);
			} else {
				if (m_textures.size() >= 32) { // The shader has 32 texture samplers.
					Debug.log("Texture buffer is full.");
					// The 33rd and later distinct textures get slot -1, so the shader draws them
					// white instead of sampling them.
					texture = -1;
				} else {
					texture = m_textures.size();
					m_textures.add(sprite.texture);
				}
			}
		}

		// Left; y grows upward, so the vertices at y take the rect's bottom, whose y is larger
		positionBuffer.put(x).put(y).put(z); // bottom left
		uvBuffer.put(left).put(bottom);
		// The slot is stored as one float per vertex, and the shader rounds it back to an index.
		textureBuffer.put(texture);

		// Right
		positionBuffer.put(x + width).put(y).put(z); // bottom right
		uvBuffer.put(right).put(bottom);
		textureBuffer.put(texture);

		// Right
		positionBuffer.put(x + width).put(y + height).put(z); // top right
		uvBuffer.put(right).put(top);
		textureBuffer.put(texture);

		// Left
		positionBuffer.put(x).put(y + height).put(z); // top left
		uvBuffer.put(left).put(top);
		textureBuffer.put(texture);

		// Bottom left - Bottom right - Top right
		indexBuffer.put(spriteCounter * 4 + 0);
		// Both triangles index this sprite's four vertices; for sprite 2 the six indices are 8, 9,
		// 10 and 10, 11, 8.
		indexBuffer.put(spriteCounter * 4 + 1);
		indexBuffer.put(spriteCounter * 4 + 2);

		// Top right - Top left - Bottom left
		indexBuffer.put(spriteCounter * 4 + 2);
		indexBuffer.put(spriteCounter * 4 + 3);
		indexBuffer.put(spriteCounter * 4 + 0);

		// Advanced only after all writes, so the index buffer's fill and this count stay in step.
		spriteCounter++;
	}

	public void end() {
		// Queued sprites are drawn while the batch is still bound.
		if (!m_queued.isEmpty()) {
			// Queued sprites go through the same checks as direct ones, so a full buffer or a
			// missing sprite still drops them.
			for (SpriteData data : m_queued) {
				draw(data.x, data.y, data.z, data.width, data.height, data.sprite);
			}
			// Cleared even when draw rejected some entries, so nothing carries over to the next
			// batch.
			m_queued.clear();
		}

		// Unbound before the empty check, so an empty batch still frees the binding for the next
		// begin.
		bound = null;

		// With nothing written, no upload or render happens, and the buffers are still at position
		// 0.
		if (spriteCounter == 0) return;

		// flip sets each limit to the written length and the position to 0, so createVAO reads
		// only this batch's data.
		positionBuffer.flip();
		uvBuffer.flip();
		textureBuffer.flip();
		indexBuffer.flip();
		// Uploads spriteCounter * 4 vertices; for example, 10 sprites give 40 vertices and 60
		// indices.
		VAO.createVAO(
				this.vao,
				spriteCounter * 4,
				indexBuffer,
				positionBuffer,
				uvBuffer,
				textureBuffer
		);
		// clear rewinds the buffers to their full capacity for the next batch.
		positionBuffer.clear();
		uvBuffer.clear();
		textureBuffer.clear();
		indexBuffer.clear();

		// Render the batch.
		shader.start();
		// Without a camera both matrices are identity, so sprite positions are used directly as
		// clip-space coordinates.
		if (camera != null) {
			shader.set("unProjection", camera.getProjection());
			shader.set("unView", camera.getView());
		} else {
			shader.set("unProjection", Matrix4.IDENTITY);
			shader.set("unView", Matrix4.IDENTITY);
		}
		// Bind textures.
		for (int i = 0; i < m_textures.size(); i++)
			m_textures.get(i).bind(i);

		// Configure OpenGL.
		GLState.setDepth(depth);
		// The setter values take effect only here, once per batch, so changing them between draw
		// calls affects the whole batch.
		GLState.setAlpha(alpha);
		GLState.setCulling(culling);

		vao.bind();
		vao.enableAttribs();
		// The count is spriteCounter * 2, the number of triangles in the index buffer.
		vao.draw(VAO.DrawMode.TRIANGLES, spriteCounter * 2, 0);
		vao.disableAttribs();
		vao.unbind();

		// Stop the shader and unbind textures.
		shader.stop();
		Texture.unbind();
	}

	// Private classes
	private final class SpriteData {
		/**
		 * Holds the arguments of one queued sprite until end passes them to draw.
		 */
		float x, y, z, width, height;
		Sprite sprite;
	}
}
