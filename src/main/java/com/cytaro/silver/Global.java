/*
 * Holds build flags and screen metrics as shared statics; density and windowsWidth stay 0 until
 * Application.onCreate fills them.
 */
package com.cytaro.silver;

public class Global {
    // true: the Font* widgets use Application.fontFace
    public static final boolean SPEC_FONT = false;

    // set by Application from the display metrics
    public static float density;
    public static int windowsWidth;
}
