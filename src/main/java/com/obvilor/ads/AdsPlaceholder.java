/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvilor.ads;

public class AdsPlaceholder {
  
}
