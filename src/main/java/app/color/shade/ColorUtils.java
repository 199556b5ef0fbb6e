/*
 * Adjusts a color's HSV value (brightness) while keeping hue and saturation, clamping the result
 * to 0..1. The step is fixed or given by the caller.
 */
package app.color.shade;

import android.graphics.Color;

public class ColorUtils
{
    public static int darkenSlightly(int color) {
        float[] hsv = {0f, 0f, 1f};
        Color.colorToHSV(color, hsv);
        // Value 0.04 minus 0.06 clamps to 0, giving black. HSVToColor(float[]) returns a fully
        // opaque color, so input alpha is lost.
        hsv[2] = (float)Math.max(0d, Math.min(1d, hsv[2] - 0.06d));
        return Color.HSVToColor(hsv);
    }

    public static int darken(int color) {
        float[] hsv = {0f, 0f, 1f};
        Color.colorToHSV(color, hsv);
        hsv[2] = (float)Math.max(0d, Math.min(1d, hsv[2] - 0.1d));
        return Color.HSVToColor(hsv);
    }

    public static int shiftBrightness(int color, double amount) {
        float[] hsv = {0f, 0f, 1f};
        Color.colorToHSV(color, hsv);
        // Amount may be negative. For example, 0.95 plus 0.1 clamps to 1.
        hsv[2] = (float)Math.max(0d, Math.min(1d, hsv[2] + amount));
        return Color.HSVToColor(hsv);
    }
}
