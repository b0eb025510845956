/*
 * Decodes a network image as its parent ImageRequest does, then, when both sides are large,
 * decodes it again at a smaller sample size. The scale comes from shrinking both sides by 0.8
 * until one side would drop under 1920. Only whole-number scales of 2 or more trigger the second
 * decode, which is parsed again by the parent class.
 */
package com.yy.caishe.logic.netroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Response;
import com.duowan.mobile.netroid.request.ImageRequest;
import com.yy.caishe.utils.ImageUtil;

import java.io.ByteArrayInputStream;

public class ScaleableImageRequest extends ImageRequest {

    private static final int REQUIRED_SIZE = 1920;

    public ScaleableImageRequest(String url, int maxWidth, int maxHeight) {
        super(url, maxWidth, maxHeight);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Response<Bitmap> realResponse = super.parseNetworkResponse(response);

        int width = realResponse.result.getWidth();
        int height = realResponse.result.getHeight();


        float scale = 1f;

        // Stops as soon as either side's 80% falls under REQUIRED_SIZE, so the shorter side rules.
        // E.g. 8000x6000 steps to 6400x4800, 5120x3840, 4096x3072, 3276x2457, 2620x1965; 1965*0.8
        // = 1572 ends it with scale about 3.05.
        while (!(width * 0.8f < REQUIRED_SIZE) && !(height * 0.8f < REQUIRED_SIZE)) {
            width *= 0.8f;
            height *= 0.8f;
            scale /= 0.8f;
        }

        // Truncation means scales under 2 (such as 4000x3000, ending near 1.56) keep the first
        // decode.
        if ((int) scale != 1) {

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = (int) scale;

            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(ImageUtil.bitmap2Bytes(realResponse.result)), null, option);
            NetworkResponse response1 = new NetworkResponse(ImageUtil.bitmap2Bytes(bitmap), "UTF-8");

            realResponse = super.parseNetworkResponse(response1);
        }


        return realResponse;
    }
}
