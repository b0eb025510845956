/*
 * Reads an asset into a String with the platform default charset, 64K chars at a time; on an
 * IOException it logs and returns whatever was read, an empty string if the open failed.
 */
package com.yy.caishe.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.yy.caishe.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {
	public static String assestToString(String name,Context context){
		StringBuffer sb=new StringBuffer();
		try {
			InputStream is=context.getAssets().open(name, AssetManager.ACCESS_STREAMING);
			if(is!=null)
			{	
				BufferedReader reader=new BufferedReader(new InputStreamReader(is));
				char[] buffer=new char[65536] ;
				int len=-1;
				while((len=reader.read(buffer))>0){
					sb.append(buffer, 0, len);
				}
				reader.close();
				is.close();
			}
		} catch (IOException e) {
			Logger.e("AssetsUtil", e.toString());
		}  	
        return sb.toString();  
	}
}
