/*
 * Glide transformation that hands each loaded bitmap to BitmapUtils, which centre-crops it into a
 * circle whose diameter is the size given at construction, ignoring the target width and height.
 */
package rs.wm.appbuilder.library.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import rs.wm.appbuilder.library.utils.BitmapUtils;

/**
 * Crops each loaded image to a circle of the size given at construction.
 */
public class CircleTransform extends BitmapTransformation {

    private int size;

    public CircleTransform(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        return BitmapUtils.getCircleCroppedBitmap(bitmap, size);
    }

    @Override
    public String getId() {
        // Includes the size, so Glide caches circles of different sizes apart.
        return getClass().getName() + size;
    }
}
