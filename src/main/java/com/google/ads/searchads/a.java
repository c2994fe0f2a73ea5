/*
 * Declares an empty public class with no fields or methods.
 */
package com.google.ads.searchads;

public class a {
}
