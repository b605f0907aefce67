/*
 * Tests of ImageFilters on bitmaps so small that every expected pixel can be worked out by hand.
 * Per-pixel effects are applied to a single pixel, the blur to a 3 by 3 image with a white centre,
 * and emboss and sepia are checked to return a new bitmap of the same size without touching their
 * source.
 */
package imageprocessors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    /**
     * JUnit makes a new test object for each method, so every test gets its own instance.
     */
    private final ImageFilters filters = new ImageFilters();

    /**
     * A 1 by 1 bitmap, so getPixel(0, 0) is the whole result.
     */
    private static Bitmap pixel(int color) {
        return Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void perPixelRules() {
        Bitmap src = pixel(Color.rgb(100, 150, 200));
        // Invert is 255 minus each channel: 155, 105 and 55.
        assertEquals(Color.rgb(155, 105, 55), filters.applyInvertEffect(src).getPixel(0, 0));
        // 0.299 R + 0.587 G + 0.114 B
        assertEquals(Color.rgb(141, 141, 141), filters.applyGreyscaleEffect(src).getPixel(0, 0));
        // The factors 255, 0, 0 leave red at 100 and clear green and blue.
        assertEquals(Color.rgb(100, 0, 0), filters.applyColorFilterEffect(src, 255, 0, 0).getPixel(0, 0));
        // A depth of 64 brings each channel down to a multiple of 64: 100 to 64, 150 to 128, 200
        // to 192.
        assertEquals(Color.rgb(64, 128, 192), filters.applyDecreaseColorDepthEffect(src, 64).getPixel(0, 0));
        // Brightness holds each channel to 0..255.
        assertEquals(Color.rgb(255, 180, 80), filters.applyBrightnessEffect(pixel(Color.rgb(200, 100, 0)), 80).getPixel(0, 0));
    }

    @Test
    public void convolutionWeighsTheNeighboursAndRepeatsTheBorder() {
        int[] pixels = new int[9];
        java.util.Arrays.fill(pixels, Color.BLACK);
        pixels[4] = Color.WHITE;
        // Every border pixel is black, so the repeated border adds no white anywhere.
        Bitmap blurred = filters.applyGaussianBlurEffect(Bitmap.createBitmap(pixels, 3, 3, Bitmap.Config.ARGB_8888));
        // Kernel 1 2 1 / 2 4 2 / 1 2 1 over 16: the centre keeps 4/16 of its white, a corner gets 1/16.
        assertEquals(Color.rgb(64, 64, 64), blurred.getPixel(1, 1));
        // The corner sees the white centre only on a diagonal, weight 1: 255 / 16 = 15.9, expected
        // as 16.
        assertEquals(Color.rgb(16, 16, 16), blurred.getPixel(0, 0));
        // The top edge has the centre right below it, weight 2: 510 / 16 = 31.9, expected as 32.
        assertEquals(Color.rgb(32, 32, 32), blurred.getPixel(1, 0));
    }

    @Test
    public void filtersLeaveTheirSourceUntouched() {
        // Four different colours, so a filter that wrote into its source would change pixels
        // checked below.
        Bitmap src = Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888);
        for (Bitmap out : new Bitmap[]{filters.applyEmbossEffect(src), filters.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12)}) {
            assertNotSame(src, out);
            assertEquals(2, out.getWidth());
            assertEquals(2, out.getHeight());
        }
        // The source is checked only after both filters have run.
        assertEquals(Color.RED, src.getPixel(0, 0));
        assertEquals(Color.WHITE, src.getPixel(1, 1));
    }
}
