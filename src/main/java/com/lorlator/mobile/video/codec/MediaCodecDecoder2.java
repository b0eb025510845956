/*
 * Wraps a platform H.264 decoder fed with byte arrays and drained into a packed YUV buffer. open
 * must succeed first, since the other calls use the decoder without checks. putFrame queues
 * compressed frames; getFrame blocks for the next output event, records the picture size on format
 * changes and converts frames into decodedBytes through ColorConversion; stopDecodeThread queues
 * end of stream so getFrame eventually returns -1.
 */
package com.lorlator.mobile.video.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lorlator.mobile.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class MediaCodecDecoder2 {
	// h264 decoder
	String decoderName = MediaCodecConfig.getDecoderName();
	MediaCodec decoder = null;

	ByteBuffer[] decodeInputBuffers = null;
	ByteBuffer[] decodeOutputBuffers = null;
	MediaFormat outputFormat = null;
	boolean inited = false;

	/**
	 * Visible picture size from the last format change, computed from inclusive crop bounds; -1
	 * until one arrives.
	 */
	int decodedWidth = -1;
	int decodedHeight = -1;
	ByteBuffer decodedBytes = null;
	
	MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
	
	public native void setJniObject();
	
	public void open() {
		// Without a decoder name nothing is opened and inited stays false.
		if (decoderName != null) {
			Log.e("yy-videoencoder", "hardware decoder name " + decoderName);
			try {
				decoder = MediaCodec.createByCodecName(decoderName);

				// Configured at the maximum size with no output surface, so frames come back in
				// byte buffers.
				MediaFormat format = MediaFormat.createVideoFormat(MediaCodecConfig.TYPE, MediaCodecConfig.MAX_WIDTH, MediaCodecConfig.MAX_HEIGHT);

				decoder.configure(format, null, null, 0);
				decoder.start();
			}
			catch (Exception e) {
				// On failure the codec is released and inited stays false, so close does nothing.
				Log.i("yy-videodecoder", "failed to start hardware decoder: " + decoderName + " message: " + e.getMessage(), e);
				if (decoder != null) {
					decoder.release();
					decoder = null;
				}

				return;
			}

			decodeInputBuffers = decoder.getInputBuffers();
			decodeOutputBuffers = decoder.getOutputBuffers();
			inited = true;
			
			// Fixed-size destination reused for every converted frame.
			decodedBytes = ByteBuffer.allocateDirect(460800);
		}
	}
	
	public void close() {
		if (inited) {
			decoder.stop();
			decoder.release();
			decoder = null;
		}
	}
	
	public void putFrame(int frameType, byte[] data, int length, int timestamp) {
		// Waits with no timeout for an input buffer. The whole data array is put but only length
		// bytes are queued; frameType 1 marks a key frame and timestamp is passed as the
		// presentation time.
		int decodeInputBufferIndex = decoder.dequeueInputBuffer(-1L);

		decodeInputBuffers[decodeInputBufferIndex].clear();
		decodeInputBuffers[decodeInputBufferIndex].put(data);						
		decoder.queueInputBuffer(decodeInputBufferIndex, 0, length, timestamp, (frameType == 1) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
	}

	public void stopDecodeThread() {
		int decodeInputBufferIndex = decoder.dequeueInputBuffer(-1L); 
		decodeInputBuffers[decodeInputBufferIndex].clear(); 
		// An empty buffer flagged as end of stream.
		decoder.queueInputBuffer(decodeInputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	}
	
	public int getFrame() {
		int ret = -1;
		// Waits with no timeout; returns -1 once the end-of-stream flag is seen, 0 for buffer or
		// format change events, and otherwise the packed frame length.
		int decodeOutputBufferIndex = decoder.dequeueOutputBuffer(decodeInfo, -1L);
		if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
			ret = 0;
			if (decodeOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				Log.d("yy-videodecoder", "decoder output buffers changed");
				decodeOutputBuffers = decoder.getOutputBuffers();
			}
			else if (decodeOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				outputFormat = decoder.getOutputFormat();
				Log.d("yy-videodecoder", "decoder output format changed: " + outputFormat);

				if (outputFormat.containsKey("crop-right") && outputFormat.containsKey("crop-left")) {
					// Crop bounds are inclusive, hence the +1; e.g. crop-left 0 and crop-right 639
					// give 640.
					decodedWidth = outputFormat.getInteger("crop-right") - outputFormat.getInteger("crop-left") + 1;
				} else {
					decodedWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
				}
				if (outputFormat.containsKey("crop-bottom") && outputFormat.containsKey("crop-top")) {
					decodedHeight = outputFormat.getInteger("crop-bottom") - outputFormat.getInteger("crop-top") + 1;
				} else {
					decodedHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
				}
			}
			else {
				decodedBytes.clear();
				decodeOutputBuffers[decodeOutputBufferIndex].clear();
				
				// Needs outputFormat from an earlier format-change event, with stride and
				// slice-height keys present; missing crop keys mean the whole frame.

				ColorConversion.convertToYV12(outputFormat, decodeOutputBuffers[decodeOutputBufferIndex], decodedBytes, decodeInfo);
				
				// For non-tiled formats convertToYV12 leaves the limit at the packed frame size.
				ret = decodedBytes.limit();
				
				// Released only after conversion, because the conversion reads the output buffer
				// directly.
				decoder.releaseOutputBuffer(decodeOutputBufferIndex, false);
			}
		}
		
		return ret;
	}
}
