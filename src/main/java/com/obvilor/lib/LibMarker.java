/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvilor.lib;

/**
 * Only the implicit no-argument constructor exists.
 */
public class LibMarker {
}
