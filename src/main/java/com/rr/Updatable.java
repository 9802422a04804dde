package com.rr;

/**
 * Represents an object that can be updated.
 */
public interface Updatable {
    /**
     * Called once on creation.
     */
    default void create(){

    }

    /**
     * Called on update with the time elapsed between frames.
     *
     * @param deltaTime time elapsed between the last frame and this one.
     */
    default void update(float deltaTime) {

    }

    /**
     * Called on a fixed update with the fixed time step.
     *
     * @param deltaTimeFixed the fixed time step.
     */
    default void fixedUpdate(float deltaTimeFixed) {

    }

    /**
     * Called before rendering.
     */
    default void preRender() {

    }

    /**
     * Called while rendering.
     */
    default void render(float deltaTime) {

    }

    /**
     * Called after rendering.
     */
    default void postRender() {

    }

    /**
     * Called on a destroy.
     */
    default void destroy() {

    }
}
