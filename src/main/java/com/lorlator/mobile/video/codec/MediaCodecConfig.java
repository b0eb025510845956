/*
 * Scans the platform codec list once, on first use, to pick an H.264 encoder, a decoder, and the
 * encoder color format to feed; the three synchronized getters run the scan and then return the
 * cached results.
 */
package com.lorlator.mobile.video.codec;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Arrays;

@TargetApi(16)
public class MediaCodecConfig {
	public static final String TYPE = "video/avc";

	public static final int MAX_WIDTH = 640;
	public static final int MAX_HEIGHT = 480;

	private static String encoderName = null;
	private static int encoderColorFormat = -1;

	private static String decoderName = null;

	/**
	 * Set after the first scan even if nothing matched, so null names and -1 then stay final.
	 */
	private static boolean inited = false;

	public synchronized static String getEncoderName() {
		if (!inited)
			init();

		return encoderName;
	}

	public synchronized static String getDecoderName() {
		if (!inited)
			init();

		return decoderName;
	}

	public synchronized static int getEncoderColorFormat() {
		if (!inited)
			init();

		return encoderColorFormat;
	}

	private static void init() {
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			try {
				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				String name = codecInfo.getName();
				boolean isEncoder = codecInfo.isEncoder();
				
				// Codecs whose names start with either prefix are never chosen.
				if (name.startsWith("OMX.google") || name.startsWith("OMX.ittiam"))
					continue;

				// There is no break, so each later matching codec overwrites the earlier choice
				// and the last one listed wins.
				if (Arrays.asList(codecInfo.getSupportedTypes()).contains(TYPE)) {
					if (isEncoder) {
						encoderName = name;

						int colorFormat = -1;
						// Takes the first format in the encoder's own list that ColorConversion
						// supports, or -1 if none.
						for (int c : codecInfo.getCapabilitiesForType(TYPE).colorFormats) {
							if (ColorConversion.supportedColorFormats.contains(c)) {
								colorFormat = c;
								break;
							}
						}

						encoderColorFormat = colorFormat;
					}
					else {
						decoderName = name;
					}
				}
			}
			catch (Exception e) {
				// A codec that throws while being queried is skipped and the scan continues.
				e.printStackTrace();
			}
		}

		inited = true;
	}
}
