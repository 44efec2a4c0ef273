package com.cyroza.engine.controller;

/**
 * A static final boolean literal is inlined into callers, so changing it means recompiling them.
 */
public class Constants {

    /** The SDK's own debug build: every BI payload is then marked "testing". */
    public static final boolean DEBUG = false;
}
