/*
 * A Glide bitmap transformation that hands each loaded bitmap to
 * BitmapUtils.getHexagonCroppedBitmap, using the size and border width fixed at construction
 * rather than the requested width and height.
 */
package rs.wm.appbuilder.library.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import rs.wm.appbuilder.library.utils.BitmapUtils;

public class HexagonTransform extends BitmapTransformation {

    private int size;
    private int borderWidth;

    public HexagonTransform(Context context, int size, int borderWidth){
        super(context);
        this.size = size;
        this.borderWidth = borderWidth;
    }


    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        return BitmapUtils.getHexagonCroppedBitmap(bitmap,size,borderWidth);
    }

    /**
     * For size 100 and border 4 the id is the class name followed by "100,4"; the comma keeps size
     * 1 with border 24 apart from size 12 with border 4.
     */
    @Override
    public String getId() {
        // Images cropped with another size or border are cached apart
        return getClass().getName() + size + "," + borderWidth;
    }
}
