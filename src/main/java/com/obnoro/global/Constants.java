package com.obnoro.global;

/**
 * Values are packed as 0xAARRGGBB ints; the top byte is alpha, as in Android color ints.
 */
public class Constants {

    public static final int BLACK = 0x00000000;
    public static final int GREY = 0x009e9e9e;
    public static final int WHITE = 0x0FFFFFFF;
    public static final int BROWN = 0x00795548;
    public static final int ORANGE = 0x00FF5722;
    public static final int AMBER = 0x00FFC107;
    public static final int YELLOW = 0x00FFEB3B;
    public static final int GREEN = 0x004CAF50;
    public static final int BLUE_GREY = 0x0000002C;
}
