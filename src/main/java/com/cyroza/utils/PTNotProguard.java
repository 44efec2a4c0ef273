package com.cyroza.utils;

/**
 * Marks classes whose names and members must survive obfuscation, since they are reached by name
 * or from the game.
 */
public interface PTNotProguard {
}
