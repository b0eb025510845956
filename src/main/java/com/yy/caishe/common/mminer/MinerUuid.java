/*
 * Returns a device identifier, preferring the text of a file under external storage and falling
 * back to UuidManager when that file yields nothing. Any failure on the file path becomes an empty
 * string, so the fallback can take over.
 */
package com.yy.caishe.common.mminer;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.yy.sdk.common.UuidManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MinerUuid {
	private static final String INNER_NAME = "muuid";
	private static final String INNER_KEY = "key";
	private static final String SUB_PATH = "YYMMiner/uuid";
	private static final int UUID_LENGTH = 32;
	public static String fetchUUid(Context context) {
		String id;
		
		id = getIdFromSdcard();
		if(TextUtils.isEmpty(id))
			id = UuidManager.fetchUUid(context);
		return id;
	}
	private static String getIdFromSdcard(){
		
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		return "";
    	}
		
		InputStream in = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), SUB_PATH);
			// A missing file has length 0, so it returns empty here. The whole file is read in one
			// call, and a short read also yields empty; the content is otherwise returned as-is.
			int l = (int) file.length();
			if(l <= 0)
				return "";
			byte []buf = new byte[l];
			in = new FileInputStream(file);
			int tmp = in.read(buf, 0, l);
			if(tmp != l)
				return "";
			return new String(buf, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return "";
	}
}
