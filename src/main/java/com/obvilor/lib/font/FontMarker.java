/*
 * Declares an empty public class that holds no state or behavior.
 */
package com.obvilor.lib.font;

/**
 * Instances can be created, but nothing runs on construction.
 */
public class FontMarker {
}
