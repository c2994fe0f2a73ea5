/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvilor.iap;

public class IapPlaceholder
{
}
