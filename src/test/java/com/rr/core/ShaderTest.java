/*
 * Compiles shaders three ways: from a resource file with includes, from one marked-up source
 * string, and from separate vertex and fragment strings. Each is then checked by drawing or by
 * reading uniforms back. drawTriangle draws one oversized triangle that covers the whole clip
 * square, so a shader's output fills the screen except where its vertex stage moves the triangle.
 * uniform() reads a uniform's current floats back through glGetUniform.
 */
package com.rr.core;

import static org.junit.Assert.assertEquals;
import static org.lwjgl.opengl.GL20.*;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.lwjgl.BufferUtils;

import com.rr.DebugTest;
import com.rr.GLGame;
import com.rr.math.Matrix4;
import com.rr.math.Vector3;
import com.rr.math.Vector4;
import com.rr.res.ResourceLoader;

public class ShaderTest {

	static void drawTriangle() {
		// The corners (-1,-1), (3,-1) and (-1,3) give a hypotenuse on x + y = 2, which passes
		// through (1,1), so the clip square from -1 to 1 lies wholly inside the triangle.
		VAO vao = VAO.createVAO(null, 3, new int[] { 0, 1, 2 }, new float[] { -1, -1, 0, 3, -1, 0, -1, 3, 0 });
		vao.bind();
		vao.enableAttribs();
		vao.draw(VAO.DrawMode.TRIANGLES, 1, 0);
		vao.unbind();
	}

	static float[] uniform(Shader shader, String name, int size) {
		// 16 floats is room for the largest uniform read here, a mat4; only the first size values
		// are returned.
		FloatBuffer buffer = BufferUtils.createFloatBuffer(16);
		glGetUniform(shader.getId(), glGetUniformLocation(shader.getId(), name), buffer);
		float[] values = new float[size];
		buffer.get(values);
		return values;
	}

	@Test
	public void aShaderFileWithIncludesCompilesAndItsUniformsDraw() {
		GLGame.run(() -> {
			Shader shader = new Shader(new ResourceLoader(ShaderTest.class), "com/rr/core/tint.glsl");
			shader.start();
			shader.set("un_colour", new Vector4(1, 0, 0, 1));
			shader.setArray("un_scale", 1, 1f);
			shader.set("un_matrix", Matrix4.IDENTITY);
			shader.set("un_flag", 1);
			drawTriangle();
			shader.stop();
			// The included vertex function halves the triangle, the fragment one swaps red and blue.
			assertEquals(0x0000ff, GLGame.pixel(300, 250));
			// Halved, the triangle's long edge lies on x + y = 1. On the 800 by 600 screen the
			// other tests assume, (700, 500) is near clip (0.75, 0.67) and falls outside that
			// edge, so it stays black; (300, 250) is near (-0.25, -0.17) and falls inside.
			assertEquals(0x000000, GLGame.pixel(700, 500));
		});
	}

	@Test
	public void aShaderSourceWithoutAFinalLineBreakLinks() {
		// If a dialog shows while compiling, the closer dismisses it so run() can return.
		// Interrupting the closer afterwards ends its polling when no dialog appeared.
		Thread closer = DebugTest.closeNextDialog();
		GLGame.run(() -> {
			// #vertex and #fragment mark where each stage's source starts within the one string,
			// and the last line has no trailing line break.
			Shader shader = new Shader("#vertex\n#version 330 core\nvoid main(void) { gl_Position = vec4(0); }\n#fragment\n"
					+ "#version 330 core\nout vec4 colour;\nvoid main(void) { colour = vec4(1); }", "bare");
			assertEquals(1, glGetProgrami(shader.getId(), GL_LINK_STATUS));
		});
		closer.interrupt();
	}

	@Test
	public void uniformsOfEveryShapeAreUploaded() {
		GLGame.run(() -> {
			String vertex = "#version 330 core\nuniform vec2 a; uniform vec3 b; uniform vec4 c; uniform mat4 m; uniform bool f;\n"
					+ "void main(void) { gl_Position = m * vec4(a, 0, 1) + vec4(b, 0) + c * float(f); }\n";
			String fragment = "#version 330 core\nout vec4 colour;\nvoid main(void) { colour = vec4(1); }\n";
			Shader shader = new Shader(vertex, fragment, "shapes");
			shader.start();
			shader.set("a", 1f, 2);
			shader.set("b", new Vector3(3, 4, 5));
			shader.set("c", new float[] { 6, 7, 8, 9 });
			shader.set("m", true, new Matrix4().translate(1, 2, 3));
			shader.set("f", true);
			// The program has no uniform by this name; the test only requires that setting it does
			// not throw.
			shader.set("missing", 1f);
			// a was set from the float 1f and the int 2; index 1 shows the int reached the GPU as
			// 2.0.
			assertEquals(2f, uniform(shader, "a", 2)[1], 0);
			assertEquals(5f, uniform(shader, "b", 3)[2], 0);
			assertEquals(9f, uniform(shader, "c", 4)[3], 0);
			// Uploaded transposed, so the translation lands in the bottom row.
			assertEquals(3f, uniform(shader, "m", 16)[11], 0);
			assertEquals(1f, uniform(shader, "f", 1)[0], 0);
			shader.stop();
		});
	}
}
