/*
 * Base for wrappers that each hold one GL object id, fixed at construction, and report whether
 * they are currently bound.
 */
package com.rr.core;

import com.rr.Disposable;

public abstract class NativeW implements Disposable {
    protected final int m_id;

    public NativeW(int id) {
        m_id = id;
    }

    public abstract boolean isBound();

    public int getId() {
        return m_id;
    }
}
