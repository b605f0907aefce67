/*
 * Every effect takes one of two paths. Per-pixel effects pass a PixelRule to eachPixel, which
 * applies it to each packed ARGB int. Neighbourhood effects call convolve with a 3x3 kernel, a
 * divisor and an offset. Both paths read the source through pixels, and all channel arithmetic
 * goes through rgb, which keeps the pixel's alpha and rounds and clamps each channel so that none
 * can spill into another.
 */
package imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * The photo effects. Each one reads the pixels of its source and returns a new bitmap of the same
 * size; the source is left untouched, so effects never stack.
 */
public class ImageFilters {

    /** Turns one ARGB pixel into another. */
    private interface PixelRule {
        int apply(int pixel);
    }

    /** Lightens: each channel is screen-blended with itself, so light parts stand out. */
    public static Bitmap doHighlightImage(Bitmap src) {
        // screen(c) is 255 - (255 - c)^2 / 255: 0 stays 0 and 255 stays 255, while 128 becomes
        // 191.75 and rounds to 192.
        return eachPixel(src, p -> rgb(p, screen(Color.red(p)), screen(Color.green(p)), screen(Color.blue(p))));
    }

    /** Pixels darker than middle grey turn black. */
    public Bitmap applyBlackFilter(Bitmap src) {
        // The channel sum is compared with 384, so (100, 150, 130), with a sum of 380, turns
        // black; alpha is kept.
        return eachPixel(src, p -> Color.red(p) + Color.green(p) + Color.blue(p) < 3 * 128 ? rgb(p, 0, 0, 0) : p);
    }

    /** Raises one channel (type 1 red, 2 green, 3 blue) by percent. */
    public Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
        // Any type other than 1, 2 or 3 leaves every factor at 1, and the result is a plain copy;
        // with type 1 and percent 50, red 200 becomes 300 and clamps to 255.
        final double r = type == 1 ? 1 + percent / 100 : 1, g = type == 2 ? 1 + percent / 100 : 1, b = type == 3 ? 1 + percent / 100 : 1;
        return eachPixel(src, p -> rgb(p, Color.red(p) * r, Color.green(p) * g, Color.blue(p) * b));
    }

    public Bitmap applyBrightnessEffect(Bitmap src, int value) {
        // value is added to every channel and may be negative to darken; results are clamped, so
        // 250 + 20 gives 255.
        return eachPixel(src, p -> rgb(p, Color.red(p) + value, Color.green(p) + value, Color.blue(p) + value));
    }

    /** Keeps each channel in proportion to its given level out of 255. */
    public Bitmap applyColorFilterEffect(Bitmap src, int red, int green, int blue) {
        // A level of 255 keeps a channel and 0 removes it; red 200 at level 128 becomes 100.4,
        // which rounds to 100.
        return eachPixel(src, p -> rgb(p, Color.red(p) * red / 255.0, Color.green(p) * green / 255.0, Color.blue(p) * blue / 255.0));
    }

    /** Rounds each channel down to a multiple of bitOffset. */
    public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
        // Integer division floors, so with bitOffset 64 a channel of 200 becomes 3 * 64 = 192;
        // bitOffset must not be 0, or the division throws ArithmeticException.
        return eachPixel(src, p -> rgb(p, Color.red(p) / bitOffset * bitOffset, Color.green(p) / bitOffset * bitOffset, Color.blue(p) / bitOffset * bitOffset));
    }

    public Bitmap applyContrastEffect(Bitmap src, int value) {
        // value 0 gives factor 1 and leaves the image as it is. value 50 gives 2.25, so channel
        // 160 moves from 0.1275 above the midpoint to 0.287 above it and ends at 201. value -100
        // gives factor 0, and every channel becomes 128.
        final double contrast = Math.pow((100.0 + value) / 100, 2);
        return eachPixel(src, p -> rgb(p, stretch(Color.red(p), contrast), stretch(Color.green(p), contrast), stretch(Color.blue(p), contrast)));
    }

    public Bitmap applyEmbossEffect(Bitmap src) {
        // The corners weigh -1 and the centre 4, so a flat area sums to 0 and comes out as mid
        // grey 127; edges swing above or below it.
        return convolve(src, new double[]{-1, 0, -1, 0, 4, 0, -1, 0, -1}, 1, 127);
    }

    public Bitmap applyEngraveEffect(Bitmap src) {
        // Only the top-left neighbour (-2) and the centre (+2) count, so a flat area gives 0 + 95;
        // a change along that diagonal lightens or darkens the pixel.
        return convolve(src, new double[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 1, 95);
    }

    /** Speckles: one pixel in ten, at random, turns white. */
    public Bitmap applyFleaEffect(Bitmap src) {
        // A new, unseeded Random is made on each call, so two calls on the same source give
        // different speckles.
        final Random random = new Random();
        return eachPixel(src, p -> random.nextInt(10) == 0 ? rgb(p, 255, 255, 255) : p);
    }

    public Bitmap applyGaussianBlurEffect(Bitmap src) {
        // The weights sum to 16, so dividing by 16 leaves flat areas unchanged and averages only
        // across edges.
        return convolve(src, new double[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
    }

    public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
        // Each channel is scaled to 0..1 and raised to 1/gamma. Gamma above 1 brightens: at 1.8 a
        // channel of 64 becomes about 118, and gamma 1 leaves it unchanged.
        return eachPixel(src, p -> rgb(p, gamma(Color.red(p), red), gamma(Color.green(p), green), gamma(Color.blue(p), blue)));
    }

    public Bitmap applyGreyscaleEffect(Bitmap src) {
        return eachPixel(src, p -> {
            // The luminance weights sum to 1, so white stays 255; (200, 100, 50) gives 124.2,
            // which rounds to 124.
            double grey = luminance(p);
            return rgb(p, grey, grey, grey);
        });
    }

    /** Multiplies each pixel's hue by level. */
    public Bitmap applyHueFilter(Bitmap src, int level) {
        // The hue wraps past 360: at level 2, hue 120 becomes 240 and hue 200 becomes 400 mod 360
        // = 40. Level 1 leaves the hue alone, and level 0 sets every hue to 0.
        return eachPixel(src, p -> hsv(p, level, 0, 1));
    }

    public Bitmap applyInvertEffect(Bitmap src) {
        return eachPixel(src, p -> rgb(p, 255 - Color.red(p), 255 - Color.green(p), 255 - Color.blue(p)));
    }

    public Bitmap applyMeanRemovalEffect(Bitmap src) {
        // The centre weighs 9 against eight neighbours of -1; the weights sum to 1, so flat areas
        // stay as they are and differences from neighbours are amplified.
        return convolve(src, new double[]{-1, -1, -1, -1, 9, -1, -1, -1, -1}, 1, 0);
    }

    /** Multiplies each pixel's saturation by 1 + level. */
    public Bitmap applySaturationFilter(Bitmap src, int level) {
        // Level 0 leaves saturation as it is and level 1 doubles it; hsv caps the result at 1.
        return eachPixel(src, p -> hsv(p, 1, 0, 1 + level));
    }

    /** Greyscale, then each channel raised by depth times its own factor. */
    public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        return eachPixel(src, p -> {
            double grey = luminance(p);
            // depth times each factor is added to the grey; for grey 100, depth 20 and factors 1,
            // 0.5 and 0, the pixel becomes (120, 110, 100).
            return rgb(p, grey + depth * red, grey + depth * green, grey + depth * blue);
        });
    }

    /** Averages each pixel with its eight neighbours, the pixel itself weighing value. */
    public Bitmap applySmoothEffect(Bitmap src, double value) {
        // The weights sum to value + 8, which is also the divisor, so flat areas stay unchanged.
        // value 100 gives divisor 108 and a light blur; value 1 gives an even nine-pixel average.
        return convolve(src, new double[]{1, 1, 1, 1, value, 1, 1, 1, 1}, value + 8, 0);
    }

    /** Keeps only the bits of each pixel that the shading colour has. */
    public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
        // A bitwise AND on the whole packed int, alpha included; with Color.CYAN the red bits are
        // cleared and alpha, green and blue remain.
        return eachPixel(src, p -> p & shadingColor);
    }

    /** Turns each pixel's hue by degree. */
    public Bitmap applyTintEffect(Bitmap src, int degree) {
        // degree is added and the sum is taken mod 360, so hue 300 turned by 90 becomes 30.
        return eachPixel(src, p -> hsv(p, 1, degree, 1));
    }

    private static int[] pixels(Bitmap src) {
        // One int per pixel in row-major order: pixel (x, y) sits at y * width + x, which matches
        // the stride passed below.
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static Bitmap eachPixel(Bitmap src, PixelRule rule) {
        int[] pixels = pixels(src);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = rule.apply(pixels[i]);
        }
        // The result is always ARGB_8888, whatever the source's config.
        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** A 3x3 convolution, row by row; the border pixels stand in for those beyond the edge. */
    private static Bitmap convolve(Bitmap src, double[] kernel, double divisor, int offset) {
        int width = src.getWidth(), height = src.getHeight();
        int[] in = pixels(src), out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    // k % 3 - 1 and k / 3 - 1 walk the offsets -1..1 in x and y, so k = 0 is the
                    // top-left neighbour, 4 the pixel itself and 8 the bottom-right; min and max
                    // pin offsets beyond the edge back onto it.
                    int nx = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
                    int ny = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
                    int p = in[ny * width + nx];
                    r += kernel[k] * Color.red(p);
                    g += kernel[k] * Color.green(p);
                    b += kernel[k] * Color.blue(p);
                }
                // The output keeps the centre pixel's alpha; each sum is divided and offset before
                // rgb rounds and clamps it.
                out[y * width + x] = rgb(in[y * width + x], r / divisor + offset, g / divisor + offset, b / divisor + offset);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The pixel's alpha with the given channels, each rounded and held to 0..255. */
    private static int rgb(int pixel, double red, double green, double blue) {
        return Color.argb(Color.alpha(pixel), clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(double value) {
        // Rounds before clamping: 255.6 rounds to 256 and clamps to 255, and -3 clamps to 0.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static double screen(int channel) {
        return 255 - (255 - channel) * (255 - channel) / 255.0;
    }

    private static double stretch(int channel, double contrast) {
        return ((channel / 255.0 - 0.5) * contrast + 0.5) * 255;
    }

    private static double gamma(int channel, double gamma) {
        return 255 * Math.pow(channel / 255.0, 1 / gamma);
    }

    private static double luminance(int pixel) {
        return 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
    }

    private static int hsv(int pixel, float hueFactor, float hueShift, float saturationFactor) {
        float[] hsv = new float[3];
        Color.colorToHSV(pixel, hsv);
        // Hue comes from colorToHSV in degrees, 0..360; the remainder wraps any result past 360
        // back into range.
        hsv[0] = (hsv[0] * hueFactor + hueShift) % 360;
        hsv[1] = Math.min(1, hsv[1] * saturationFactor);
        // colorToHSV drops alpha, so the source pixel's alpha is passed back in here.
        return Color.HSVToColor(Color.alpha(pixel), hsv);
    }
}
