package com.evrevex.settings.colorpicker;

/**
 * One colour of the colour picker, and whether it is the chosen one.
 */
public class ColorSwatch {

    final int color;
    boolean checked;

    public ColorSwatch(int color) {
        this.color = color;
    }
}
