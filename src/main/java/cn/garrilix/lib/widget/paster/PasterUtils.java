/*
 * Composites a paster bitmap onto a source bitmap. merge draws the source at the origin, then
 * draws the paster through the matrix built by getMatrixFromParams. That matrix scales the paster
 * to fit the target area, places it within the space left over, and rotates it by quarter turns.
 */
package cn.garrilix.lib.widget.paster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class PasterUtils {
    /**
     * Merge the paster onto the bitmap,return merged bitmap.
     */
    public static Bitmap merge(Bitmap src, Bitmap paster, PasterParams params) {
        // A new bitmap of the same size and config receives the drawing, so src itself is left
        // unchanged.
        Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Matrix matrix = getMatrixFromParams(params, paster.getWidth(), paster.getHeight(), src.getWidth(), src.getHeight());

        canvas.drawBitmap(src, 0, 0, paint);
        canvas.drawBitmap(paster, matrix, paint);

        return resultBitmap;
    }

    /**
     * By paster degree,position and scale,initialize the matrix of paster view.
     */
    public static Matrix getMatrixFromParams(PasterParams params, int pasterWidth, int pasterHeight,
                                             int targetWidth, int targetHeight) {
        // Direction counts quarter turns, so direction 1 gives 90 degrees.
        float tDegree = 90 * params.direction;
        float tScale;// transient scale
        float scaleX = (float) pasterWidth / targetWidth;
        float scaleY = (float) pasterHeight / targetHeight;
        // The axis where the paster is relatively larger decides the fit. For a 200x100 paster on
        // a 400x400 target, scaleX 0.5 beats scaleY 0.25, so tScale is params.scale*400/200, which
        // is 2*scale.
        if (scaleX > scaleY) {
            tScale = params.scale * targetWidth / pasterWidth;
        } else {
            tScale = params.scale * targetHeight / pasterHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(tScale, tScale);

        // Mapping the far corner through the scale-only matrix yields the scaled paster size. The
        // leftover target space is used below to place the paster.
        float[] tPoint = new float[]{pasterWidth, pasterHeight};
        matrix.mapPoints(tPoint);

        // position is relative to the free space left beside the scaled paster
        matrix.postTranslate((targetWidth - tPoint[0]) * params.position.x,
                (targetHeight - tPoint[1]) * params.position.y);

        // preRotate makes the rotation apply first, about the paster's centre in its own pixels,
        // before the scale and translation. The free space above is computed from the unrotated
        // size.
        matrix.preRotate(tDegree, pasterWidth / 2, pasterHeight / 2);

        return matrix;
    }
}
