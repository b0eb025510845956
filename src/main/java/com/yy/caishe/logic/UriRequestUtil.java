package com.yy.caishe.logic;

import com.yy.caishe.utils.FileImageUpload;

import java.io.File;

public class UriRequestUtil {

	/**
	 * Posts the file as a multipart upload, on the calling thread; returns the response body, or
	 * null when the upload fails.
	 */
	public static String uploadFileRequest(String url, String filePath) {
		// A null path puts a null entry in the file array.
		File file = filePath == null ? null : new File(filePath);
		String body = FileImageUpload.uploadFile(new File[] { file }, url);
		// An empty body is reported as null.
		return body.isEmpty() ? null : body;
	}
}
