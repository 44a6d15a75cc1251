/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package com.example.android.home;

public class LoadHelper {
}
