/*
 * Named opaque colours packed as ARGB ints, each with 0xFF in the top alpha byte, ready wherever
 * an int colour value is expected.
 */
package com.obnoro.global;

public class Constants {

    public static final int BLACK = 0xFF000000;
    public static final int GREY = 0xFF9e9e9e;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BROWN = 0xFF795548;
    public static final int ORANGE = 0xFFFF5722;
    public static final int AMBER = 0xFFFFC107;
    public static final int YELLOW = 0xFFFFEB3B;
    public static final int GREEN = 0xFF4CAF50;
    public static final int BLUE_GREY = 0xFF00002C;
}
