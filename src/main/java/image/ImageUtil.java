/*
 * Turns a bitmap into small JPEG bytes for a share thumbnail. The bitmap is scaled to a fixed
 * square and compressed at quality 80.
 */
package image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Image helpers for WeChat shares. */
public final class ImageUtil {
    /** Side of a share thumbnail in pixels; WeChat takes thumbnails up to 32 KB. */
    public static final int THUMB_SIZE = 120;

    private ImageUtil() {
    }

    /** The bitmap scaled to a thumbnail and compressed to JPEG bytes. */
    public static byte[] toThumbData(Bitmap bitmap) {
        // A non-square source is stretched, not cropped. Filtering smooths the downscale.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
