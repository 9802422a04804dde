/*
 * SpriteBatch packs sprites as quads into one mapped vertex buffer and draws them all with a
 * single indexed draw call. The constructor fixes a 28-byte interleaved vertex layout and fills an
 * index buffer for every sprite slot. Sprites enter the buffer either directly between begin and
 * end, or through queue, which render replays inside its own begin and end. draw gives each
 * distinct texture a slot from 0 to 31 and stores that slot in every vertex, and render binds the
 * textures to the matching units before drawing. The static bound field lets only one batch hold a
 * mapped buffer at a time.
 */
package com.rr.graphics;

import com.rr.Debug;
import com.rr.core.IBO;
import com.rr.core.Shader;
import com.rr.core.Texture;
import com.rr.core.VAO;
import com.rr.core.VBO;
import com.rr.math.IntRect;
import com.rr.math.Matrix4;
import com.rr.res.ResourceLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.lwjgl.opengl.GL11.GL_FLOAT;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;
import static org.lwjgl.opengl.GL15.GL_DYNAMIC_DRAW;
import static org.lwjgl.opengl.GL15.GL_WRITE_ONLY;

public final class SpriteBatch
	{
	/**
	 * Size of each vertex component in bytes.<br>
	 * Order	Data
	 *  0.	Position x, y, z				(12b)
	 *  1.	Colour r, g, b, a				( 4b)
	 *  2.	Texture coordinates u, v		( 8b)
	 *  3.	Texture index tex				( 4b)
	 */
	private static final int INDEX_POSITION = 0, INDEX_COLOR = 1, INDEX_UV = 2, INDEX_TEXTURE = 3;
	/**
	 * 12 + 4 + 8 + 4 = 28 bytes per vertex, so one four-vertex sprite takes 112 bytes, which is 28
	 * floats.
	 */
	private static final int SIZE_POSITION = 12, SIZE_COLOR = 4, SIZE_UV = 8, SIZE_TEXTURE = 4;
	private static final int SIZE_VERTEX = SIZE_POSITION + SIZE_COLOR + SIZE_UV + SIZE_TEXTURE;
	private static final int SIZE_SPRITE = SIZE_VERTEX * 4;

	/**
	 * Shared by every SpriteBatch: begin sets it and end clears it, so a second batch cannot begin
	 * until the first one ends.
	 */
	private static SpriteBatch bound = null;

	private final VAO.DrawMode m_mode;

	private final VAO         m_vao;
	private final IBO         m_ibo;
	private final VBO         m_vbo;
	private final Shader      m_shader;

	private ByteBuffer        m_readBuffer;
	private FloatBuffer       m_writeBuffer;

	/**
	 * Capacity in bytes, so the default 10000 sprites gives 1,120,000 bytes.
	 */
	private int               m_capacity;

	private final List<Texture>    m_textures;
	/**
	 * Reset by begin and raised by draw; render passes it to the draw call, and zero makes render
	 * skip drawing.
	 */
	private int               m_polyCounter;

	private final List<SpriteData> m_queued;

	/** SpriteBatch constructor. */
	public SpriteBatch()
		{
		this(10000);
		}

	/** SpriteBatch constructor. */
	public SpriteBatch(Shader shader)
		{
		this(shader, 10000);
		}

	/** SpriteBatch constructor. */
	public SpriteBatch(int bufferSize)
		{
		this(new Shader(new ResourceLoader(SpriteBatch.class), "/com/rr/collections/shaders/sprite.vsh", "/com/rr/collections/shaders/sprite.fsh"), bufferSize);
		}

	/** SpriteBatch constructor. */
	public SpriteBatch(Shader shader, int bufferSize)
		{
		this(VAO.DrawMode.TRIANGLES, shader, bufferSize);
		}

	/** SpriteBatch constructor. */
	public SpriteBatch(VAO.DrawMode drawMode, Shader shader)
		{
		this(drawMode, shader, 10000);
		}

	/** SpriteBatch constructor. */
	public SpriteBatch(VAO.DrawMode drawMode, Shader shader, int bufferSize)
		{
		m_textures = new ArrayList<Texture>();
		m_queued = new ArrayList<SpriteData>();

		m_mode = drawMode;

		m_vao = new VAO();
		m_vbo = new VBO();
		m_ibo = new IBO();

		m_shader = shader;
		m_shader.start();
		// Sampler element i reads texture unit i, matching the texture slot draw writes into each
		// vertex and the unit render binds.
		for (int i = 0; i < 32; i++)
			{
			m_shader.setArray("un_textures", i, i);
			}
		m_shader.stop();

		m_vao.bind();

		{
			// interleaved vbo
			m_vbo.bind();
			m_capacity = bufferSize * SIZE_SPRITE;
			m_vbo.data(m_capacity, GL_DYNAMIC_DRAW);

			m_vao.enableAttribs(INDEX_POSITION, INDEX_COLOR, INDEX_UV, INDEX_TEXTURE);
			m_vao.pointer(INDEX_POSITION, 3, GL_FLOAT, false, SIZE_VERTEX, 0);
			// The colour is four unsigned bytes, normalised to 0..1, read from one 4-byte slot.
			m_vao.pointer(INDEX_COLOR, 4, GL_UNSIGNED_BYTE, true, SIZE_VERTEX, SIZE_POSITION);
			m_vao.pointer(INDEX_UV, 2, GL_FLOAT, false, SIZE_VERTEX, SIZE_POSITION + SIZE_COLOR);
			m_vao.pointer(INDEX_TEXTURE, 1, GL_FLOAT, false, SIZE_VERTEX, SIZE_POSITION + SIZE_COLOR + SIZE_UV);

			m_vbo.unbind();
			}
		{
			// setup ibo
			int count = bufferSize;
			// The indices per sprite, count / bufferSize, must equal what the matching case below
			// writes (4, 8, 6 or 4), or the fill loop overruns the array or leaves gaps.
			switch (drawMode)
				{
				case POINTS:
					count = 4 * drawMode.getVertexCount() * bufferSize;
					break;
				case LINES:
					count = 4 * drawMode.getVertexCount() * bufferSize;
					break;
				case TRIANGLES:
					count = 2 * drawMode.getVertexCount() * bufferSize;
					break;
				case QUADS:
					count = 1 * drawMode.getVertexCount() * bufferSize;
					break;
				}

			int vertexPointer = 0;
			final int[] indices = new int[count];
			// Each step fills one sprite's indices and then moves to its four vertices; TRIANGLES
			// with bufferSize 2 gives 0,1,2,2,3,0,4,5,6,6,7,4.
			for (int i = 0; i < count; i += count / bufferSize)
				{
				switch (drawMode)
					{
					case POINTS:
						indices[i + 0] = vertexPointer + 0;
						indices[i + 1] = vertexPointer + 1;
						indices[i + 2] = vertexPointer + 2;
						indices[i + 3] = vertexPointer + 3;
						break;
					case LINES:
						// Four line segments tracing the quad's outline: 0-1, 1-2, 2-3, 3-0.
						indices[i + 0] = vertexPointer + 0;
						indices[i + 1] = vertexPointer + 1;
						indices[i + 2] = vertexPointer + 1;
						indices[i + 3] = vertexPointer + 2;
						indices[i + 4] = vertexPointer + 2;
						indices[i + 5] = vertexPointer + 3;
						indices[i + 6] = vertexPointer + 3;
						indices[i + 7] = vertexPointer + 0;
						break;
					case TRIANGLES:
						// Two triangles, 0-1-2 and 2-3-0, that share the diagonal from vertex 0 to
						// vertex 2.
						indices[i + 0] = vertexPointer + 0;
						indices[i + 1] = vertexPointer + 1;
						indices[i + 2] = vertexPointer + 2;
						indices[i + 3] = vertexPointer + 2;
						indices[i + 4] = vertexPointer + 3;
						indices[i + 5] = vertexPointer + 0;
						break;
					case QUADS:
						indices[i + 0] = vertexPointer + 0;
						indices[i + 1] = vertexPointer + 1;
						indices[i + 2] = vertexPointer + 2;
						indices[i + 3] = vertexPointer + 3;
						break;
					}
				vertexPointer += 4;
				}
			m_ibo.bind();
			m_ibo.data(indices);
			}

		m_vao.disableAttribs(INDEX_POSITION, INDEX_COLOR, INDEX_UV, INDEX_TEXTURE);
		m_vao.unbind();
		}

	/** Queues a sprite to be drawn on the next render. */
	public void queue(float x, float y, float z, float width, float height, Sprite sprite)
		{
		// The Sprite is held by reference, so changes to it before render appear in what gets
		// drawn.
		SpriteData data = new SpriteData();
		data.x = x;
		data.y = y;
		data.z = z;

		data.width = width;
		data.height = height;

		data.sprite = sprite;

		m_queued.add(data);
		}

	/** Binds the sprite batch for immediate drawing. */
	public void begin()
		{
		if (bound != null)
			{
			Debug.warning("Cannot bind multiple sprite batches at once!");
			return;
			}

		// A non-null write buffer means the last begin was never closed by end.
		if (m_writeBuffer != null)
			{
			Debug.warning("SpriteBatch.end needs to be called after drawing.");
			return;
			}

		// Texture slots restart with each batch, so slots from an earlier batch are not reused.
		m_polyCounter = 0;
		m_textures.clear();

		m_vbo.bind();
		// write directly into the mapped vertex buffer
		m_writeBuffer = VBO.map(GL_WRITE_ONLY, m_readBuffer).order(ByteOrder.nativeOrder()).asFloatBuffer();

		bound = this;
		}

	/** Draws to the current batch with the preset draw mode. */
	public void draw(float x, float y, float z, float width, float height, Sprite sprite)
		{
		// skip null sprites
		if (sprite == null)
			{
			return;
			}

		if (m_writeBuffer == null)
			{
			Debug.warning("SpriteBatch.begin needs to be called before drawing.");
			return;
			}

		// A full buffer takes no more sprites: the rest of this batch is left out.
		if (m_writeBuffer.remaining() < SIZE_SPRITE / Float.BYTES)
			{
			// remaining counts floats, so fewer than 28 left means no room for a whole sprite.
			Debug.log("Sprite buffer is full.");
			return;
			}

		// prepare data...
		final int color = sprite.color.hex;
		final IntRect rect = sprite.rect;

		float left = 0, right = 0, bottom = 0, top = 0;
		int texture = 0;

		if (sprite.texture == null)
			{
			// A slot of -1 marks an untextured sprite, and its UVs stay at 0.
			texture = -1;
			}
		else
			{
			// Pixel edges become 0..1 UVs; for example a left edge of 16 in a 64-wide texture
			// gives 0.25.
			left = (float) rect.left() / sprite.texture.getSize().x;
			right = (float) rect.right() / sprite.texture.getSize().x;
			bottom = (float) rect.bottom() / sprite.texture.getSize().y;
			top = (float) rect.top() / sprite.texture.getSize().y;

			if (sprite.flipX)
				{
				float tmp = left;
				left = right;
				right = tmp;
				}

			if (sprite.flipY)
				{
				float tmp = bottom;
				bottom = top;
				top = tmp;
				}

			if (m_textures.contains(sprite.texture))
				{
				// A texture that is already in the list reuses its slot, so many sprites from one
				// atlas share a single unit.
				texture = m_textures.indexOf(sprite.texture);
				}
			else if (m_textures.size() >= 32)
				{
				Debug.log("Texture buffer is full.");
				// The 33rd distinct texture and any after it are written with slot -1, the same
				// slot untextured sprites use.
				texture = -1;
				}
			else
				{
				texture = m_textures.size();
				m_textures.add(sprite.texture);
				}
			}

		// vertex 0, bottom-left: y grows upward, so it takes the rect's bottom, whose y is larger
		m_writeBuffer.put(x).put(y).put(z);
		// The packed colour int is stored bit for bit in a float slot, and the attribute reads
		// those bytes back as four unsigned bytes.
		m_writeBuffer.put(Float.intBitsToFloat(color));
		m_writeBuffer.put(left).put(bottom);
		m_writeBuffer.put(texture);
		// vertex 1, bottom-right
		m_writeBuffer.put(x + width).put(y).put(z);
		m_writeBuffer.put(Float.intBitsToFloat(color));
		m_writeBuffer.put(right).put(bottom);
		m_writeBuffer.put(texture);
		// vertex 2, top-right
		m_writeBuffer.put(x + width).put(y + height).put(z);
		m_writeBuffer.put(Float.intBitsToFloat(color));
		m_writeBuffer.put(right).put(top);
		m_writeBuffer.put(texture);
		// vertex 3, top-left
		m_writeBuffer.put(x).put(y + height).put(z);
		m_writeBuffer.put(Float.intBitsToFloat(color));
		m_writeBuffer.put(left).put(top);
		m_writeBuffer.put(texture);

		// Adds the primitives one quad makes in each mode, the same factors (4, 4, 2, 1) the
		// constructor uses to size the index buffer.
		switch (m_mode)
			{
			case POINTS:
				m_polyCounter += 4;
				break;
			case LINES:
				m_polyCounter += 4;
				break;
			case TRIANGLES:
				m_polyCounter += 2;
				break;
			case QUADS:
				m_polyCounter += 1;
				break;
			}
		}

	/** Unbinds the sprite batch for immediate drawing. */
	public void end()
		{
		// A batch whose begin was refused has nothing to unmap, and must not close the open one.
		if (bound != this)
			{
			return;
			}

		// VBO.unmap takes no buffer, so it runs before unbind while this VBO is still the bound
		// one.
		VBO.unmap();
		m_vbo.unbind();

		bound = null;
		// Clearing the write buffer lets begin run again, and makes draw refuse further sprites
		// until then.
		m_writeBuffer = null;
		}

	/** Renders the sprite batch with the given projection and view matrices. */
	public void render(boolean depth, boolean alpha, boolean cull, Matrix4 projection, Matrix4 view)
		{
		// Queued sprites are replayed only when no batch is bound; otherwise they wait for a later
		// render. With an empty queue, render draws again whatever the last batch wrote.
		if (bound == null && !m_queued.isEmpty())
			{
			this.begin();
			for (SpriteData data : m_queued)
				{
				this.draw(data.x, data.y, data.z, data.width, data.height, data.sprite);
				}
			this.end();
			m_queued.clear();
			}

		if (m_polyCounter == 0)
			{
			return;
			}

		m_shader.start();
		// A null matrix leaves the uniform at the value it last held.
		if (projection != null)
			{
			m_shader.set("un_projection", projection);
			}
		if (view != null)
			{
			m_shader.set("un_view", view);
			}

		for (int i = 0; i < m_textures.size(); i++)
			{
			// List position i is bound to unit i, the same slot draw wrote into the vertices.
			m_textures.get(i).bind(i);
			}

		GLState.setDepth(depth);
		GLState.setAlpha(alpha);
		GLState.setCulling(cull);

		m_vao.bind();
		m_vbo.bind();

		m_vao.enableAttribs();
		m_vao.draw(m_mode, m_polyCounter, 0);
		m_vao.disableAttribs();

		m_vbo.unbind();
		m_vao.unbind();
		m_shader.stop();

		Texture.unbind();
		}

	/**
	 * Holds the arguments of one queue call until render replays them through draw.
	 */
	private final class SpriteData
		{
		float  x, y, z;
		float  width, height;
		Sprite sprite;
		}
	}
