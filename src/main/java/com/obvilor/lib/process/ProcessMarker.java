/*
 * Declares an empty public class with no members of its own.
 */
package com.obvilor.lib.process;

/**
 * Only the implicit no-argument constructor exists.
 */
public class ProcessMarker {
}
