/*
 * Blends two RGB colors by a progress fraction. The colors and fraction are set through chained
 * setters, and the result is read out as a color int or a "#RRGGBB" string. interpolate moves from
 * the start color toward the end color and interpolateReverse from the end toward the start,
 * handling each channel separately.
 */
package com.prinebex.wealth.utils;

import android.graphics.Color;

public class ColorGradient {
    private int startColor;
    private int endColor;
    private float progress;

    public ColorGradient setStartColor(int startColor) {
        this.startColor = startColor;
        return this;
    }

    public ColorGradient setEndColor(int endColor) {
        this.endColor = endColor;
        return this;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as an
     * unknown color name.
     */
    public ColorGradient setStartColor(String startColor) {
        this.startColor = Color.parseColor(startColor);
        return this;
    }

    public ColorGradient setEndColor(String endColor) {
        this.endColor = Color.parseColor(endColor);
        return this;
    }

    public ColorGradient fromWhiteTo(int end) {
        setStartColor(Color.WHITE);
        setEndColor(end);
        return this;
    }

    public ColorGradient fromColorToBlack(int start) {
        setStartColor(start);
        setEndColor(Color.BLACK);
        return this;
    }

    public ColorGradient setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    public int interpolate() {
        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);

        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);

        // Each channel moves linearly, and the scaled difference is truncated toward zero. Alpha
        // is dropped, so the result is opaque. Example: white to black at progress 0.5 gives 255 +
        // (int)(-127.5) = 128 per channel. Progress should stay within 0 to 1, because the sums
        // are passed to Color.rgb as they are.
        int red = startRed + (int) ((endRed - startRed) * progress);
        int green = startGreen + (int) ((endGreen - startGreen) * progress);
        int blue = startBlue + (int) ((endBlue - startBlue) * progress);

        return Color.rgb(red, green, blue);
    }

    public int interpolateReverse() {
        int startRed = Color.red(startColor);
        int startGreen = Color.green(startColor);
        int startBlue = Color.blue(startColor);

        int endRed = Color.red(endColor);
        int endGreen = Color.green(endColor);
        int endBlue = Color.blue(endColor);

        // The same white-to-black case at 0.5 gives 0 - (int)(-127.5) = 127, so truncation can
        // make the two directions differ by one.
        int red = endRed - (int) ((endRed - startRed) * progress);
        int green = endGreen - (int) ((endGreen - startGreen) * progress);
        int blue = endBlue - (int) ((endBlue - startBlue) * progress);

        return Color.rgb(red, green, blue);
    }

    public String interpolateReverseHex() {
        int color = interpolateReverse();
        // Masking keeps only the RGB bits, and %06X pads them to six uppercase hex digits; for
        // example, 128 per channel gives "#808080".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public String interpolateHex() {
        int color = interpolate();
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
