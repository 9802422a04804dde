/*
 * Holds one GL shader object of a fixed type, vertex or fragment, created at construction. compile
 * first expands include lines, replacing each with the text of a matching header from the shader
 * include folder, then hands the result to GL. The compile status and the info log are then
 * queried from GL.
 */
package com.rr.core;

import com.rr.res.ResourceLoader;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

public final class ShaderStage {
    final int m_id;
    final int m_type;

    ShaderStage(int type) {
        m_id = GL20.glCreateShader(type);
        m_type = type;
    }

    void delete() {
        GL20.glDeleteShader(m_id);
    }

    void compile(String src) {
        GL20.glShaderSource(m_id, preprocessSource(src));
        GL20.glCompileShader(m_id);
    }

    String preprocessSource(String src) {
        ResourceLoader loader = new ResourceLoader(Shader.class);
        StringBuilder sourceBuilder = new StringBuilder();

        // Example: "#include <light>" in a fragment stage reads "shader/include/light.f" relative
        // to the Shader class.
        String headerExtension = m_type == GL20.GL_VERTEX_SHADER ? ".v" : ".f";
        String[] lines = src.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("#include ")) {
                // Takes the text from '<' through '>' and then strips both brackets.
                String includeArgument = line.substring(line.indexOf('<'), line.indexOf('>') + 1);
                includeArgument = includeArgument.replaceAll("<", "").replaceAll(">", "") + headerExtension;

                // The included text replaces the whole line and is not scanned again, so an
                // include inside it is passed on unchanged.
                line = loader.readText("shader/include/" + includeArgument);
            }
            // Every line, included text too, gets a line break, so the result always ends with
            // one.
            sourceBuilder.append(line + "\n");
        }
        return sourceBuilder.toString();
    }

    boolean compileWasSuccessful() {
        return (GL20.glGetShaderi(m_id, GL20.GL_COMPILE_STATUS) == GL11.GL_TRUE);
    }

    String getInfoLog() {
        // The log length is read from GL so the whole log is fetched.
        int length = GL20.glGetShaderi(m_id, GL20.GL_INFO_LOG_LENGTH);
        return GL20.glGetShaderInfoLog(m_id, length);
    }
}
