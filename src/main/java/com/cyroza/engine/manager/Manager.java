package com.cyroza.engine.manager;

import com.cyroza.engine.PTRunConfig;

/**
 * A part of the engine that PTController starts with the run config and releases with it.
 */
public interface Manager {

    /**
     * Called on each PTController.init, after the controller instance is set.
     */
    void init(PTRunConfig config);

    void release();
}
