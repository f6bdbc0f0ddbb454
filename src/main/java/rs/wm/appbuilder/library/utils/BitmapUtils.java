/*
 * Shapes and resizes bitmaps. The hexagon and circle croppers each build a path and share one
 * helper that centre-crops the source into a new square bitmap masked by that path. doResize
 * writes a scaled-down JPEG copy of an image file into the app's cache folder.
 */
package rs.wm.appbuilder.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rs.wm.appbuilder.library.MainApplication;

public class BitmapUtils {

    /**
     * The source centre-cropped into a size x size hexagon, with a white border of the given
     * width. The source is left as it is.
     */
    public static Bitmap getHexagonCroppedBitmap(Bitmap source, int size, int borderWidth) {
        Path hexagon = new Path();
        float radius = size / 2f;
        for (int i = 0; i < 6; i++) {
            // Corners start at 30 degrees and step by 60, so with y growing downward there are
            // points at top and bottom and upright sides; for size 100 the corners are (93.3,75),
            // (50,100), (6.7,75), (6.7,25), (50,0) and (93.3,25).
            double angle = Math.PI / 3 * i + Math.PI / 6;
            float x = (float) (radius + radius * Math.cos(angle));
            float y = (float) (radius + radius * Math.sin(angle));
            if (i == 0) {
                hexagon.moveTo(x, y);
            } else {
                hexagon.lineTo(x, y);
            }
        }
        hexagon.close();
        Bitmap output = clip(source, size, hexagon);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(Color.WHITE);
            // The stroke is centred on the outline, so only half its width falls inside the
            // picture.
            new Canvas(output).drawPath(hexagon, border);
        }
        return output;
    }

    /**
     * The source centre-cropped into a circle of the given diameter.
     */
    public static Bitmap getCircleCroppedBitmap(Bitmap source, int size) {
        Path circle = new Path();
        circle.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
        return clip(source, size, circle);
    }

    private static Bitmap clip(Bitmap source, int size, Path shape) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shape is drawn opaque first; SRC_IN then keeps source pixels only where it was drawn
        // and leaves the rest transparent.
        canvas.drawPath(shape, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Largest centred square: a 300 by 200 source uses the square from x 50 to 250.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new RectF(0, 0, size, size), paint);
        return output;
    }

    /**
     * Writes the image at the path scaled down to the given width (never up) as a JPEG in the
     * cache folder, and returns the new file's path.
     */
    public static String doResize(int width, String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved width stays at or above the target: a 2000-wide
        // image for width 300 stops at 4 and decodes 500 wide.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Can't read image " + path);
        }
        if (bitmap.getWidth() > width) {
            // Integer math keeps the aspect ratio: 500 by 375 becomes 300 by 225.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        // Only a prefix is added to the source's file name, so resizing a file of the same name
        // again replaces the earlier copy.
        File file = new File(MainApplication.getApp().getCacheDir(), "resized_" + new File(path).getName());
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            IOUtils.closeGracefully(out);
        }
        return file.getAbsolutePath();
    }
}
