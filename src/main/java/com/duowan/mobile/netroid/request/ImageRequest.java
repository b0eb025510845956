package com.duowan.mobile.netroid.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;

import java.io.IOException;

/**
 * A request for an image, decoded into a Bitmap that fits maxWidth x maxHeight with its aspect
 * ratio kept (0 leaves that side free); a smaller image keeps its size. The ImageLoader sets the
 * listener.
 */
public class ImageRequest extends Request<Bitmap> {
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageRequest(String url, int maxWidth, int maxHeight) {
        super(url, null);
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Bitmap bitmap;
        try {
            bitmap = decode(response.data);
        } catch (OutOfMemoryError e) {
            return Response.error(new ParseError(e));
        }
        if (bitmap == null) {
            return Response.error(new ParseError(new IOException("Cannot decode image " + getUrl())));
        }
        return Response.success(bitmap, response);
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (mMaxWidth <= 0 && mMaxHeight <= 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        if (actualWidth <= 0 || actualHeight <= 0) {
            return null;
        }

        float scale = 1f;
        if (mMaxWidth > 0) {
            scale = Math.min(scale, (float) mMaxWidth / actualWidth);
        }
        if (mMaxHeight > 0) {
            scale = Math.min(scale, (float) mMaxHeight / actualHeight);
        }
        int width = Math.max(1, Math.round(actualWidth * scale));
        int height = Math.max(1, Math.round(actualHeight * scale));

        // decode at the largest power-of-two reduction that stays at least the size asked
        int sampleSize = 1;
        while (actualWidth / (sampleSize * 2) >= width && actualHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded == null || (decoded.getWidth() <= width && decoded.getHeight() <= height)) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
