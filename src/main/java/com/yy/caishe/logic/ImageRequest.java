/*
 * A Netroid request that turns a downloaded response body into a Bitmap for its listener.
 */
package com.yy.caishe.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;

public class ImageRequest extends Request<Bitmap> {

	public ImageRequest(String url, Listener<Bitmap> listeners) {
        super(url, listeners);
    }

	/**
	 * Running out of memory while decoding becomes a ParseError. Bytes that cannot be decoded give
	 * a null bitmap, which is still delivered as a success.
	 */
	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
        } catch (OutOfMemoryError e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(bm, response);
	}



}
