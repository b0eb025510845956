/*
 * Converts raw YUV 4:2:0 frames between codec buffer layouts and a tightly packed three-plane
 * layout. convertToYV12 reads a decoder output buffer, crops it, strips stride and slice padding,
 * and writes Y followed by two quarter-size chroma planes. convertFromYV12 does the reverse for an
 * encoder input buffer: it center-crops when the picture is larger than the encoder size and pads
 * rows to the encoder stride. Both pick a chroma path by testing the color format against two
 * static lists, one for interleaved (semi-planar) and one for separate (planar) chroma; any other
 * format only logs an error.
 */
package com.lorlator.mobile.video.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.lorlator.mobile.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(16)
public class ColorConversion {
	private static final int QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;

	/**
	 * Formats the converters can handle; MediaCodecConfig picks the first encoder format it finds
	 * in this list. The tiled format is routed to a separate converter in convertToYV12 and is in
	 * neither list below.
	 */
	public static final ArrayList<Integer> supportedColorFormats = new ArrayList<Integer>();
	static {
		supportedColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
		supportedColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar);
		supportedColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		supportedColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar);
		supportedColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar);
		supportedColorFormats.add(2141391872);
		supportedColorFormats.add(QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka);
	}
	
	/**
	 * Membership in these lists decides whether chroma is treated as interleaved pairs or as two
	 * separate planes.
	 */
	private static final ArrayList<Integer> yuv420spColorFormats = new ArrayList<Integer>();
	private static final ArrayList<Integer> yuv420pColorFormats = new ArrayList<Integer>();
	static {
		yuv420spColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar);
		yuv420spColorFormats.add(2141391872);
		yuv420spColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		yuv420spColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar);
		
		yuv420pColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
		yuv420pColorFormats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar);
	}

	/**
	 * bytes[] - I420(as YV12)
	 * 
	 * | <----------------- stride --------> |
	 * +----------------------+--------------+                  ^
	 * |  Y                   |         A    |                  |
	 * |                      |         |    |                  |
	 * |                      |         |    |                sliceHeight
	 * |                      |         |    |                  |
	 * |                      |         |    |                  |
	 * |                      |         v    |                  v
	 * |----------------------+      +------+--+               ^
	 * |   A                  |      |      |  |               |
	 * |   |                  |      |      |  |              cr(V)
	 * |   |                  |      +-------- +               v
	 * |   v                  |             |  |<-- cr -->|
	 * +----------------------+-------------+  |                  
	 * |     ^                |             |  |                  
	 * |     |                |             |  |                 ^
	 * |     |                |             |  |                 |
	 * |     |                |             |  |                cr(U)
	 * |     cr               |             |  |                 v
	 * |     |                |             +--+                 ^
	 * |     |                |                |                 |
	 * |     v                |                |                 |
	 * +----------------------+----------------+                 v
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static void convertToYV12(MediaFormat deocderFormat, ByteBuffer buf, 
			ByteBuffer bytes, MediaCodec.BufferInfo info) {
		// Missing crop keys mean the whole frame.
		int left = deocderFormat.containsKey("crop-left") ? deocderFormat.getInteger("crop-left") : 0;
		// Crop bounds are inclusive, so the defaults are width - 1 and height - 1; e.g. crop-left
		// 0 and crop-right 319 give width 320.
		int right = deocderFormat.containsKey("crop-right") ? deocderFormat.getInteger("crop-right") : deocderFormat.getInteger(MediaFormat.KEY_WIDTH) - 1;
		int top = deocderFormat.containsKey("crop-top") ? deocderFormat.getInteger("crop-top") : 0;
		int bottom = deocderFormat.containsKey("crop-bottom") ? deocderFormat.getInteger("crop-bottom") : deocderFormat.getInteger(MediaFormat.KEY_HEIGHT) - 1;

		
		// stride is the byte length of one buffer row and slice-height the number of Y rows,
		// padding included, before chroma begins; unlike the crop keys, both are read
		// unconditionally.
		int stride = deocderFormat.getInteger("stride");
		int sliceHeight = deocderFormat.getInteger("slice-height");
		
		int width = right - left + 1;
		int height = bottom - top + 1;
		
		int colorFormat = deocderFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		
		// The tiled format is handed whole to a separate converter, and the return skips the
		// positioning and flip at the end of this method.
		if (colorFormat == QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka) {
			QcomColorConverter.qcomConvert(bytes, buf, width, height);
			return;
		}
		else {
			// Every source read takes exactly one stride-length row, so the buffer position
			// advances by whole rows and the crop offset is applied when copying out of lineBuf.
			byte[] lineBuf = new byte[stride];
			// Output offsets in bytes: the plane at width*height receives what this code names cr,
			// the one a quarter plane later cb, and total is the full packed size; e.g. 320x240
			// gives 76800, 96000 and 115200.
			int cr_pos = width * height;
			int cb_pos = width * height * 5 / 4;
			
			int total = width * height * 3 / 2;
			
			// 先拷贝Y，I420的Y与NV12/NV21的Y的布局是一致的
			buf.position(buf.position() + stride * top);
			// After skipping the top crop rows, copies width bytes from column left of each of
			// height rows, writing bytes relatively from its current position.
			for (int i = 0; i < height; i++) { 
				buf.get(lineBuf); 
				bytes.put(lineBuf, left, width); 
			}
			
			// Skips the rows after the crop bottom up to slice-height, landing at the start of
			// chroma; e.g. slice-height 240 with bottom 239 skips nothing.
			buf.position(buf.position() + (sliceHeight - bottom - 1) * stride); // consumes the padding bytes
			
			if (yuv420spColorFormats.contains(colorFormat)) {
				// buffer里面的bytes是交错的Cb/Cr分量
				
				// Cb/Cr分量的数据长度是 (width * height) / 4，高度只有 height / 2
				
				// 剪裁 Cb/Cr 的顶部的数据
				buf.position(buf.position() + stride * top / 2);
				 
				// 拷贝到 bytes 里面的时候 Cb/Cr 是分开的
				for (int i = 0; i < height / 2; ++i) {
					// Each stride row holds one row of interleaved chroma pairs; after top/2
					// skipped rows, height/2 rows are read, one per two Y rows.
					buf.get(lineBuf);
				
					// Column parity comes from the absolute x: even columns go to cb_pos and odd
					// ones to cr_pos, via absolute puts that leave the relative position of bytes
					// untouched.
					for (int x = left; x <= right; ++x) {
						if (x % 2 == 0)
							bytes.put(cb_pos++, lineBuf[x]);
						else
							bytes.put(cr_pos++, lineBuf[x]);
					}
				}
			}
			else if (yuv420pColorFormats.contains(colorFormat)) {
				// buf 里面的bytes本身就是独立的Cb/Cr的连续数据, left / 2
				
				// buffer["stride"*"slice-height"]
				
				// 拷贝到 bytes 里面的时候 Cb/Cr 是分开的, 由于 width/height 是偶数，不会出现半个字节的情况
				
				// 剪裁 Cb/Cr 的顶部的数据
				buf.position(buf.position() + stride * top / 4);
				// In the planar layout a chroma row is stride/2 bytes, so one stride read holds
				// two chroma rows; the skip above is top/2 rows of stride/2, i.e. stride*top/4.
				bytes.position(cb_pos);
				// 第一个数据是Cb
				for (int i = 0; i < height / 4; ++i) {
					// Copies the cropped part of both halves of the read, giving two chroma rows
					// per pass and height/2 rows from height/4 passes.
					buf.get(lineBuf);
					bytes.put(lineBuf, left / 2, width / 2);
					bytes.put(lineBuf, (stride + left) / 2, width / 2);
				}
				
				// When height/2 is odd, one chroma row remains: a full stride is read, its first
				// half copied, and the position moved back half a line so the next plane starts at
				// the unread half. E.g. height 6: one pass copies rows 0-1, this step copies row
				// 2.
				if (height % 4 != 0) {
					buf.get(lineBuf); 
					bytes.put(lineBuf, left / 2, width / 2);
					buf.position(buf.position() - lineBuf.length / 2);
				}
				
				// Skips the chroma rows of the slice padding, stride/2 bytes each, ending at the
				// start of the second plane.
				buf.position(buf.position() + (sliceHeight - bottom - 1) * stride / 4); // consumes the padding bytes
				
				// 数据是Cr
				buf.position(buf.position() + stride * top / 4);
				// The second plane is written from cr_pos, right after the Y plane.
				bytes.position(cr_pos);
				for (int i = 0; i < height / 4; ++i) {
					buf.get(lineBuf);
					bytes.put(lineBuf, left / 2, width / 2);
					bytes.put(lineBuf, (stride + left) / 2, width / 2);
				}
				
				// Same odd-row tail as above; no rewind, since nothing is read afterwards.
				if (height % 4 != 0) {
					buf.get(lineBuf); 
					bytes.put(lineBuf, left / 2, width / 2);
				}
			}
			else {
				// Y is already written and the chroma area is left as is, yet the frame is still
				// returned at full size.
				Log.e("yy-videodecoder", "unhandled color format " + colorFormat);
			}
			
			// Sets limit to the packed size and position to zero, so callers read the limit as the
			// frame length wherever the chroma puts stopped.
			bytes.position(total);
			bytes.flip();
		}
	}
	
	/**
	 * input bytes - I420(as YV12)
	 * 
	 * | <----------------- stride --------> |
	 * +----------------------+--------------+                  ^
	 * |  Y (picWidth)        |              |                  |
	 * |                      |              |                  |
	 * |                      |              |                picHeight
	 * |                      |              |                  |
	 * |                      |              |                  |
	 * |                      |              |                  v
	 * |----------------------+              ^                  ^
	 * |          			  |              |                  |
	 * |             		  |              |                  |
	 * |           		      |              |                 picHeight / 4
	 * |                      |              |                  |
	 * |                      |              |                  v
	 * +----------------------+              ^                  ^
	 * |     			      |        		 |                  |                    
	 * |         		      |        		 |            picHeight / 4
	 * |             		  |              |                  v
	 * |                      |              v                  
	 * +----------------------+--------------+                  v  
	 * 
	 */
	public static void convertFromYV12(MediaFormat encoderFormat, ByteBuffer bytes, ByteBuffer buf, int picWidth, int picHeight, int stride, int offset) {
		// The encoder size is the output size; picWidth by picHeight is the packed source, stride
		// the target row length, and offset a gap inserted between target Y and chroma.
		int encWidth = encoderFormat.getInteger(MediaFormat.KEY_WIDTH);
		int encHeight = encoderFormat.getInteger(MediaFormat.KEY_HEIGHT);
		
		int colorFormat = encoderFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		
		// 不只是Y需要转换，Cb/Cr也是一样
		
		int globalLimit = picWidth * picHeight * 3 / 2;
		
		// Source plane offsets, named as in convertToYV12: cr_start right after Y, cb_start a
		// quarter plane later.
		int cr_start = picWidth * picHeight;
		int cb_start = picWidth * picHeight * 5 / 4;

		// With no crop and no row padding, planes are copied as blocks.
		if (picWidth == encWidth && picHeight == encHeight && stride == picWidth) {
			// Limiting bytes to the Y plane makes the bulk put copy only Y; the later limit change
			// restores access to chroma.
			bytes.limit(cr_start);
			bytes.position(0);
			buf.put(bytes);
			
			buf.position(buf.position() + offset);
			
			bytes.limit(globalLimit);
			
			if (yuv420spColorFormats.contains(colorFormat)) {
				// 目标数据是交错的Cb/Cr
				int cr_pos = cr_start;
				int cb_pos = cb_start;
				// Writes cb,cr pairs by absolute puts: i steps by 2 up to picWidth*picHeight/2,
				// giving picWidth*picHeight/4 pairs; e.g. 320x240 writes 19200 pairs.
				int putPos = buf.position(); 
				for (int i = 0; i < picWidth * picHeight / 2; i += 2) {
					buf.put(putPos++, bytes.get(cb_pos++));
					buf.put(putPos++, bytes.get(cr_pos++));
				}
				buf.position(putPos);
			}
			else if (yuv420pColorFormats.contains(colorFormat)) {
				// 原本的数据是连续的Cb/Cr的数据
				bytes.position(cb_start);
				// The cb block goes first, then cr, reversing source order; position is set before
				// the smaller limit so it never exceeds it.
				bytes.limit(globalLimit);
				buf.put(bytes);
				
				bytes.position(cr_start);
				bytes.limit(cb_start);
				buf.put(bytes);
			}
			else
				Log.e("yy-videoencoder", "unhandled color format " + colorFormat);
			
			// flip leaves limit at the end of the written data and position at zero.
			buf.flip();
		}
		else {
			// Centers the encoder window by halving the surplus and rounding down to an even value
			// so chroma stays aligned; e.g. picWidth 648 and encWidth 640 give crop_left 4.
			int crop_left = ((picWidth - encWidth) / 4) * 2;
			int crop_top = ((picHeight - encHeight) / 4) * 2;
						
			// One source Y row, reused in the planar path as two chroma rows of picWidth/2 each.
			byte[] lineBuf = new byte[picWidth];

			bytes.position(picWidth * crop_top);
			
			// Copies encWidth bytes from column crop_left of each row, then skips stride -
			// encWidth bytes of target padding without writing them.
			for (int i = 0; i < encHeight; i++) {
				bytes.get(lineBuf); 
				buf.put(lineBuf, crop_left, encWidth);
				buf.position(buf.position() + stride - encWidth); 
			}
			
			// This absolute position counts from zero, so buf is expected to start at position 0.
			buf.position(stride * encHeight + offset);

			bytes.position(cr_start);
			
			if (yuv420spColorFormats.contains(colorFormat)) {
				// 目标数据是交错的Cb/Cr
				int putPos = buf.position(); 
				for (int y = 0; y < encHeight / 2; y++) {
					// Source index for chroma row y in rows of picWidth/2 bytes shifted by the
					// crop; cb_pos is the same spot a quarter picture later. E.g. picWidth 648,
					// crop_top 4, crop_left 4, y 0: cr_pos = cr_start + 648 + 2.
					int cr_pos = cr_start + ((y + crop_top / 2) * picWidth) / 2 + crop_left / 2;
					int cb_pos = cr_pos + (picWidth * picHeight) / 4 ;
							
					for (int x = 0; x < encWidth / 2; x++) {
						buf.put(putPos++, bytes.get(cb_pos++));
						buf.put(putPos++, bytes.get(cr_pos++));
					}
					
					// Each target chroma row is encWidth interleaved bytes, then stride - encWidth
					// padding, like the Y rows.
					putPos += stride - encWidth;
				}
				buf.position(putPos);
			}
			else if (yuv420pColorFormats.contains(colorFormat)) {
				// 原本的数据是连续的Cb/Cr的数据
				bytes.position(cb_start + (crop_top * picWidth) / 4);
				// Each read takes picWidth bytes, i.e. two source chroma rows, and writes two
				// target rows of encWidth/2 bytes, each padded to stride/2.
				for (int i = 0; i < encHeight / 4; i++) {
					bytes.get(lineBuf); 
					buf.put(lineBuf, crop_left / 2, encWidth / 2);
					buf.position(buf.position() + (stride - encWidth) / 2);
					buf.put(lineBuf, (picWidth + crop_left) / 2, encWidth / 2);
					buf.position(buf.position() + (stride - encWidth) / 2);
				}
				
				// The second plane starts after the first, which is stride*encHeight/4 bytes long.
				buf.position(stride * encHeight * 5 / 4 + offset);
				
				bytes.position(cr_start + (crop_top * picWidth) / 4);
				for (int i = 0; i < encHeight / 4; i++) {
					bytes.get(lineBuf); 
					buf.put(lineBuf, crop_left / 2, encWidth / 2);
					buf.position(buf.position() + (stride - encWidth) / 2);
					buf.put(lineBuf, (picWidth + crop_left) / 2, encWidth / 2);
					buf.position(buf.position() + (stride - encWidth) / 2);
				}
				
				// Marks the end of the padded frame so flip yields its full size as limit.
				buf.position(stride * encHeight * 3 / 2 + offset);
			}
			else
				Log.e("yy-videoencoder", "unhandled color format " + colorFormat);
			
			buf.flip();
		}
	}
}
