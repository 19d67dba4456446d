package com.ralbevik.weatherapps2019.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn blurred with a box blur of the given radius; the widget backgrounds use it.
 */
public class BlurBitmapDrawable extends BitmapDrawable {

    /** Side of the bitmap for drawables without an intrinsic size (gradients). */
    private static final int DEFAULT_SIZE = 32;

    private int radius;

    public BlurBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A size of 0 or less means there is no intrinsic size, and the side falls back to 32.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setRadius(float radius) {
        // The radius is rounded to whole pixels, so 2.6 becomes 3. The default of 0 draws the
        // bitmap unchanged.
        this.radius = Math.round(radius);
    }

    /** Replaces the canvas pixels with the blurred bitmap, so drawing onto its own bitmap keeps the alpha. */
    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass is followed by a vertical one, covering a square of 2 * radius + 1
        // pixels per side. The blur is recomputed on every draw.
        pixels = blur(blur(pixels, width, height, 1, 0), width, height, 0, 1);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), 0, 0, paint);
    }

    /** One pass of the box blur along (dx, dy): each channel is the mean of the pixels within the radius. */
    private int[] blur(int[] pixels, int width, int height, int dx, int dy) {
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                int count = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = x + k * dx;
                    int sy = y + k * dy;
                    // Pixels outside the bitmap are left out of the mean, so edge pixels average
                    // fewer values. k = 0 is always inside, so count is at least 1.
                    if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
                        int color = pixels[sy * width + sx];
                        for (int channel = 0; channel < 4; channel++) {
                            // Channel n is byte n counted from the low end: blue, green, red, then
                            // alpha.
                            sum[channel] += (color >>> (channel * 8)) & 0xFF;
                        }
                        count++;
                    }
                }
                for (int channel = 0; channel < 4; channel++) {
                    // The integer mean truncates, so sums of 10 and 11 over 2 give 10. Each mean
                    // is at most 255, so the channels never overlap when ORed together.
                    result[y * width + x] |= (sum[channel] / count) << (channel * 8);
                }
            }
        }
        return result;
    }
}
