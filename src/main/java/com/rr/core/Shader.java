/*
 * Builds a GL program from a vertex and a fragment stage, taken from one combined source with
 * section markers or from two separate sources, each either read through a resource loader or
 * passed as a string. Every constructor creates the program, compiles both stages, attaches them,
 * then links and validates. Uniforms are looked up lazily and cached, and a name GL does not find
 * is reported once and then skipped silently on later set calls. A static id of the program in use
 * lets start and stop skip redundant glUseProgram calls across all shaders.
 */
package com.rr.core;

import com.rr.Debug;
import com.rr.res.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL20;

public final class Shader extends NativeW {
    /**
     * Created with the program and deleted together with it in dispose.
     */
    private final ShaderStage m_vertex = new ShaderStage(GL20.GL_VERTEX_SHADER);
    private final ShaderStage m_fragment = new ShaderStage(GL20.GL_FRAGMENT_SHADER);

    private final Map<String, ShaderUniform> m_uniforms = new HashMap<>();
    private final List<String> missingUniforms = new ArrayList<>();

    /**
     * Shared by all shaders; 0 means no program is in use.
     */
    private static int bound;
    private final String shaderName;

    public Shader(ResourceLoader loader, String shaderFile) {
        super(GL20.glCreateProgram());
        // The name is the text before the first dot, so "basic.glsl" gives "basic"; it appears
        // only in compile error messages.
        shaderName = shaderFile.split("\\.")[0];
        loadShaderFile(loader, shaderFile);
        registerInstance(0);
    }

    public Shader(ResourceLoader loader, String vertexFile, String fragmentFile) {
        super(GL20.glCreateProgram());
        shaderName = vertexFile.split("\\.")[0];
        loadShaderFiles(loader, vertexFile, fragmentFile);
        registerInstance(0);
    }

    public Shader(String source, String name) {
        super(GL20.glCreateProgram());
        shaderName = name;
        loadShader(source);
        registerInstance(0);
    }

    public Shader(String vertexSrc, String fragmentSrc, String name) {
        super(GL20.glCreateProgram());
        shaderName = name;
        loadShader(vertexSrc, fragmentSrc);
        registerInstance(0);
    }

    public void start() {
        start(m_id);
    }

    public void stop() {
        start(0);
    }

    /**
     * Remembers whether this program was already in use so it can be stopped again afterwards; by
     * GL rules the location takes effect at the next link.
     */
    public void bindAttribute(int index, String attrib) {
        boolean bound = isBound();
        start();
        GL20.glBindAttribLocation(m_id, index, attrib);
        if (!bound)
            stop();
    }

    public void set(String name, Object... params) {
        // Once a name has failed lookup, every later call returns here without a message.
        if (missingUniforms.contains(name))
            return;

        ShaderUniform uniform = getUniform(name);
        if (uniform == null) {
            System.err.println("Could not find uniform: " + name);
            missingUniforms.add(name);
            return;
        }

        uniform.setValue(params);
    }

    public void setArray(String name, int index, Object... params) {
        set(name + "[" + index + "]", params);
    }

    /**
     * Only uniforms that report themselves valid are cached, so a failed lookup returns null and
     * creates a new uniform on the next attempt.
     */
    private ShaderUniform getUniform(String name) {
        if (m_uniforms.containsKey(name))
            return m_uniforms.get(name);

        ShaderUniform uniform = new ShaderUniform(m_id, name);

        if (!uniform.isValid())
            return null;

        m_uniforms.put(name, uniform);

        return uniform;
    }

    private void loadShaderFile(ResourceLoader loader, String shaderFile) {
        // Example: "shader/basic.glsl" is read as "/shader/basic.glsl"; the two-file constructor
        // passes its names unchanged.
        if (!shaderFile.startsWith("/"))
            shaderFile = "/" + shaderFile;
        String shaderSrc = loader.readText(shaderFile);
        loadShader(shaderSrc);
    }

    private void loadShaderFiles(ResourceLoader loader, String vertexFile, String fragmentFile) {
        String vertexSrc = loader.readText(vertexFile);
        String fragmentSrc = loader.readText(fragmentFile);
        loadShader(vertexSrc, fragmentSrc);
    }

    /**
     * Expects "#vertex" then "#fragment"; 7 and 9 are the marker lengths. The -1 drops the
     * character before "#fragment"; the fragment stage runs to the end, so a file without a final
     * line break keeps its last character. Without "#fragment", vertexEnd is -2 and substring
     * throws.
     */
    private void loadShader(String source) {
        int vertexStart = source.indexOf("#vertex") + 7;
        int vertexEnd = source.indexOf("#fragment") - 1;
        int fragmentStart = source.indexOf("#fragment") + 9;
        int fragmentEnd = source.length();
        String vertexSrc = source.substring(vertexStart, vertexEnd);
        String fragmentSrc = source.substring(fragmentStart, fragmentEnd);
        loadShader(vertexSrc, fragmentSrc);
    }

    private void loadShader(String vertexSrc, String fragmentSrc) {
        // Null sources leave the program without stages and unlinked.
        if (vertexSrc == null || fragmentSrc == null)
            return;

        m_vertex.compile(vertexSrc);
        // A failed compile is reported, but attaching and linking still go ahead.
        if (!m_vertex.compileWasSuccessful()) {
            String log = "Failed to compile vertex shader " + shaderName + ".\n" + m_vertex.getInfoLog();
            Debug.error("Vertex shader compiler errors", log);
        }

        m_fragment.compile(fragmentSrc);
        if (!m_fragment.compileWasSuccessful()) {
            String log = "Failed to compile fragment shader " + shaderName + ".\n" + m_fragment.getInfoLog();
            Debug.error("Fragment shader compiler errors", log);
        }

        GL20.glAttachShader(m_id, m_vertex.m_id);
        GL20.glAttachShader(m_id, m_fragment.m_id);

        GL20.glLinkProgram(m_id);
        // Neither the link nor the validate status is checked here.
        GL20.glValidateProgram(m_id);
    }

    @Override
    public boolean isBound() {
        return bound == m_id;
    }

    @Override
    public void dispose() {
        // Both stages are detached before the program and the stage objects are deleted.
        GL20.glDetachShader(m_id, m_vertex.m_id);
        GL20.glDetachShader(m_id, m_fragment.m_id);
        GL20.glDeleteProgram(m_id);
        m_vertex.delete();
        m_fragment.delete();
        removeFromList();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Shader) {
            Shader shader = (Shader) obj;
            return shader.m_id == m_id;
        }
        return false;
    }

    private static void start(int id) {
        if (bound != id) {
            GL20.glUseProgram(id);
            bound = id;
        }
    }
}
