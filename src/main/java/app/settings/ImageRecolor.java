package app.settings;

import android.graphics.Color;

import app.color.shade.ColorUtils;
import app.util2.UiUtils;

//Bounds - region between X,Y 92-120, 15-40 (dp)
//Default - region between X,Y 27-55, 15-40 (dp)
public class ImageRecolor {
    //match - color that is replaced by basePrimary
    //inside the bounds every other non-white pixel becomes primary,
    //outside the bounds mid gray becomes a dark shade and accent becomes primary
    private static void recolorPixels(int[] pixels, int width, int height,
                                      final int basePrimary, final int match, final int primary, final int accent,
                                      final int xMinDP, final int xMaxDP, final int yMinDP, final int yMaxDP) {

        final int mid = Color.argb(255, 130, 130, 130);
        final int dark = ColorUtils.darken(basePrimary);
        final int white = Color.argb(255, 255, 255, 255);

        // Rows run to 90 dp and are indexed row by row, so pixels needs at least width times
        // dpToPx(90) entries.
        for (int y=0; y<UiUtils.dpToPx(90); y++) {
            for (int x=0; x<width; x++) {
                final int i = y*width+x;
                // The bounds are exclusive on all four sides, so pixels exactly on an edge count
                // as outside.
                if (x > UiUtils.dpToPx(xMinDP) && x < UiUtils.dpToPx(xMaxDP)
                        && y > UiUtils.dpToPx(yMinDP) && y < UiUtils.dpToPx(yMaxDP)) {
                    // Inside the bounds, white is the only colour kept as is.
                    if (pixels[i] == match)
                        pixels[i] = basePrimary;
                    else if (pixels[i] != white)
                        pixels[i] = primary;

                } else {
                    // Outside the bounds, any colour other than mid gray, match or accent is left
                    // unchanged.
                    if (pixels[i] == mid) //mid gray is replaced by the dark shade
                        pixels[i] = dark;
                    else if (pixels[i] == match)
                        pixels[i] = basePrimary;
                    else if (pixels[i] == accent)
                        pixels[i] = primary;
                }
            }
        }
    }

    public static void recolorDefault(int[] pixels, int width, int height,
                                      final int match, final int primary, final int accent) {
        // The caller's match is the base colour here, so gray 155 becomes match and mid gray
        // becomes a darker shade of match.
        recolorPixels(pixels, width, height, match, Color.argb(255, 155, 155, 155), primary, accent,
                27, 55, 15, 40);
    }

    public static void recolorWithBounds(int[] pixels, int width, int height,
                                         final int match, final int primary, final int basePrimary,
                                         final int accent) {
        // Arguments are passed on in a different order than declared: the caller's primary is the
        // colour searched for and turns into the caller's match.
        recolorPixels(pixels, width, height, match, primary, basePrimary, accent,
                92, 120, 15, 40);
    }
}
