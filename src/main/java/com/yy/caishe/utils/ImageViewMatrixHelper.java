/*
 * Builds Android Matrix transforms that place a bitmap in a view's current size, either whole and
 * centered or filling the view with the overflow centered and cut off. Each method compares
 * view-to-bitmap ratios on both axes, picks one uniform scale and centers along the other axis;
 * the view must already be laid out.
 */
package com.yy.caishe.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

public class ImageViewMatrixHelper {

    public static Matrix getFitCenterMatrix(View view, Bitmap srcBitmap){
        Matrix matrix = new Matrix();
        matrix.reset();
        float scaleRatioH = (float) view.getHeight() / srcBitmap.getHeight();
        float scaleRatioW = (float) view.getWidth() / srcBitmap.getWidth();
        //取较小的缩放比，使图片完整显示在控件内
        float imageScaleRatio;//图片相对于宽高未发生改变的实际显示图片时缩放的倍数
        float preTranslateX,preTranslateY;//图片适应控件时需要移动的距离
        // Example: a 400x300 view and a 200x200 bitmap give H 1.5 and W 2.0, so the else branch
        // scales by 1.5 and shifts X by (400-300)/2 = 50.
        if (scaleRatioH > scaleRatioW) {
            imageScaleRatio = scaleRatioW;
            preTranslateX = 0;
            //垂直方向居中
            preTranslateY = (view.getHeight() - srcBitmap.getHeight() * imageScaleRatio) / 2;
        } else {
            imageScaleRatio = scaleRatioH;
            preTranslateY = 0;
            preTranslateX = (view.getWidth() - srcBitmap.getWidth() * imageScaleRatio) / 2;
        }
        //先移动再缩放
        matrix.preTranslate(preTranslateX, preTranslateY);
        // Calling preScale after preTranslate makes the scale act on bitmap points first, so the
        // offsets are in view pixels.
        matrix.preScale(imageScaleRatio, imageScaleRatio);
        return matrix;
    }

    public static Matrix getCenterCropMatrix(View view, Bitmap srcBitmap) {
        Matrix matrix = new Matrix();
        matrix.reset();
        float scaleRatioH = (float) view.getHeight() / srcBitmap.getHeight();
        float scaleRatioW = (float) view.getWidth() / srcBitmap.getWidth();
        //取较大的缩放比，使图片铺满控件
        float imageScaleRatio;//图片相对于宽高未发生改变的实际显示图片时缩放的倍数
        float preTranslateX,preTranslateY;//图片适应控件时需要移动的距离
        // Same 400x300 view and 200x200 bitmap: scale 2.0 and Y offset (300-400)/2 = -50, so 50
        // pixels spill off the top and bottom.
        if (scaleRatioW > scaleRatioH) {
            imageScaleRatio = scaleRatioW;
            preTranslateX = 0;
            preTranslateY = (view.getHeight() - srcBitmap.getHeight() * imageScaleRatio) / 2;
        } else {
            imageScaleRatio = scaleRatioH;
            preTranslateY = 0;
            preTranslateX = (view.getWidth() - srcBitmap.getWidth() * imageScaleRatio) / 2;
        }
        //先移动再缩放
        matrix.preTranslate(preTranslateX, preTranslateY);
        matrix.preScale(imageScaleRatio, imageScaleRatio);
        return matrix;
    }
}
