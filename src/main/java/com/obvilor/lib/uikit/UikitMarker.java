/*
 * Declares an empty public class that holds no state or behavior.
 */
package com.obvilor.lib.uikit;

/**
 * Instances can be created, but nothing runs on construction.
 */
public class UikitMarker {
}
