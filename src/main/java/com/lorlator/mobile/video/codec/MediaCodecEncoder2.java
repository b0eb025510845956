/*
 * Drives an Android MediaCodec H.264 encoder that takes raw frames and hands back encoded frames
 * with their type. open builds and starts the codec and allocates the working buffers. putFrame
 * copies a caller frame, converts it into a codec input slot and queues it. getFrame blocks for
 * one output buffer, copies it into encodedBytes and returns its length. Rate and size changes are
 * only recorded by resetParams and resetEncodeSize in the next* fields; they take effect at the
 * start of the next getFrame, which rebuilds the codec under encoderLock, and stopEncodeThread
 * queues an end-of-stream buffer that later makes getFrame return -1.
 */
package com.lorlator.mobile.video.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.lorlator.mobile.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaCodecEncoder2 {
	/**
	 * Equals 640*480*3/2, the value of VideoEncoder.EncoderMaxSize, and sizes captureBuffer and
	 * convertBuffer, so a frame passed to putFrame that is larger than this makes the put throw
	 * BufferOverflowException.
	 */
	public static final int MAX_INPUT_SIZE = 460800;
	/**
	 * Equals 640*480/2, the value of VideoEncoder.EncoderBufSize, and sizes encodedBytes, so
	 * output larger than this makes the copy in getFrame throw BufferOverflowException.
	 */
	public static final int MAX_OUTPUT_SIZE = 153600;

	/**
	 * Both are read from MediaCodecConfig when the instance is built; a null encoderName makes
	 * open create no codec at all.
	 */
	int colorFormat = MediaCodecConfig.getEncoderColorFormat();
    String encoderName = MediaCodecConfig.getEncoderName();

    MediaCodec encoder;
	MediaFormat format;
	ByteBuffer[] encodeInputBuffers;
	ByteBuffer[] encodeOutputBuffers;
	/**
	 * captureBuffer holds the caller's raw frame, convertBuffer its converted form for the codec,
	 * encodedBytes the last frame returned by getFrame, and configBuffer the codec-config bytes
	 * kept for key frames.
	 */
	ByteBuffer captureBuffer;
	ByteBuffer convertBuffer;
	ByteBuffer encodedBytes;
	ByteBuffer configBuffer;
	MediaCodec.BufferInfo info;
	/**
	 * Set by getFrame to VideoFrame.FRAME_I or FRAME_P for the frame now in encodedBytes; left
	 * unchanged when getFrame returns 0 or -1.
	 */
	int encodedFrameType;

    int encWidth, encHeight, picWidth, picHeight;
    int frameRate, iFramesInterval, codeRate;
    /**
     * Pending values; getFrame compares them with the current fields above and rebuilds the codec
     * when any differ.
     */
    int nextEncWidth, nextEncHeight, nextPicWidth, nextPicHeight;
    int nextFrameRate, nextIFramesInterval, nextCodeRate;

	// guards the encoder while it is being recreated
	Object encoderLock = new Object();
	public native void setJniObject();

	public MediaCodecEncoder2() {
        info = new MediaCodec.BufferInfo();
        configBuffer = null;
		stride = 0;
		gap = 0;
        Log.e("yy-audio", "MediaCodecEncoder2 init");
	}
	
	/**
	 * Sets current and pending values alike, so the first getFrame does not rebuild the codec; the
	 * key-frame interval starts at 1, as there is no parameter for it.
	 */
	public void open(int encType, int width, int height, int picWidth, int picHeight, int bitRate, int frameRate) {
		nextEncWidth = width;
		encWidth = width;
		nextEncHeight = height;
		encHeight = height;
		nextPicWidth = picWidth;
		this.picWidth = picWidth;
		nextPicHeight = picHeight;
		this.picHeight = picHeight;
		nextFrameRate = frameRate;
		this.frameRate = frameRate;
        nextCodeRate = bitRate;
		this.codeRate = bitRate;
		nextIFramesInterval = 1;
		iFramesInterval = 1;

        if (encoderName != null) {
            Log.e("yy-videoencoder", "hardware encoder name " + encoderName);
            // start
            try {
                encoder = MediaCodec.createByCodecName(encoderName);
                format = MediaFormat.createVideoFormat("video/avc",
                        width, height);
                format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFramesInterval);
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                encoder.start();
            } catch (Exception e) {
                Log.i("yy-videodecoder", "failed to start hardware encoder: " +
                        encoderName + " message: " + e.getMessage(), e);
                // On any failure the partly built codec is released and open returns before the
                // buffers are allocated, leaving encoder null.
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
                return;
            }

            encodeInputBuffers = encoder.getInputBuffers();
            encodeOutputBuffers = encoder.getOutputBuffers();

            convertBuffer = ByteBuffer.allocateDirect(MAX_INPUT_SIZE);
            captureBuffer = ByteBuffer.allocateDirect(MAX_INPUT_SIZE);
            encodedBytes = ByteBuffer.allocateDirect(MAX_OUTPUT_SIZE);
            if (encoderName.equals("OMX.qcom.video.encoder.avc")) {
                // Rounds the width up to a multiple of 16 and pads the luma plane up to the next
                // multiple of 2048 bytes: width 180 and height 144 give stride 192, size 27648,
                // padded 28672, gap 1024, while 640x480 is already a multiple and gives gap 0.
                stride = (encWidth - 1 & ~15) + 16;
                gap = ((stride * encHeight - 1 & ~2047) + 2048) - stride * encHeight;
            } else {
                stride = encWidth;
                gap = 0;
            }
        }
	}

	public void close() {
		encoder.stop();
		encoder.release();

        encodedBytes = null;
		convertBuffer = null;
		captureBuffer = null;
	}
	
	/**
	 * Integer division turns the key-frame spacing into seconds: iframeRate 30 at frameRate 15
	 * gives 2, while iframeRate 10 gives 0, which becomes 1; only iframeRate 1 can keep 0, and
	 * frameRate 0 throws ArithmeticException.
	 */
	public void resetParams(int frameRate, int bitRate, int iframeRate) {
        nextCodeRate = bitRate;
        nextFrameRate = frameRate;
		nextIFramesInterval = iframeRate / frameRate;
		if (nextIFramesInterval == 0 && iframeRate != 1) {
			nextIFramesInterval = 1;
		}
	}
	
	/**
	 * Applies the pending rates only when one differs, so a resetParams call with unchanged values
	 * does not rebuild the codec.
	 */
	private void ReSetParamsIfNeeded() {
        if (nextCodeRate != codeRate
                || nextFrameRate != frameRate
                || nextIFramesInterval != iFramesInterval) {
            codeRate = nextCodeRate;
            frameRate = nextFrameRate;
            iFramesInterval = nextIFramesInterval;
            resetEncoder();
        }
	}

    public void resetEncodeSize(int nextEncWidth, int nextEncHeight, int nextPicWidth, int nextPicHeight) {
        this.nextEncWidth = nextEncWidth;
        this.nextEncHeight = nextEncHeight;
        this.nextPicWidth = nextPicWidth;
        this.nextPicHeight = nextPicHeight;
    }

	private void ReSetSizesIfNeeded() {
        if (nextEncWidth != encWidth
                || nextEncHeight != encHeight
                || nextPicWidth != picWidth
                || nextPicHeight != picHeight) {
            encWidth = nextEncWidth;
            encHeight = nextEncHeight;
            picWidth = nextPicWidth;
            picHeight = nextPicHeight;
            resetEncoder();
        }
    }

    /**
     * Each check rebuilds on its own, so changing rates and sizes together recreates the codec
     * twice.
     */
    private void checkEncoderReset() {
        ReSetParamsIfNeeded();
        ReSetSizesIfNeeded();
    }

	/**
	 * Rebuilds the codec from the current fields inside encoderLock, so putFrame and
	 * stopEncodeThread, which touch the codec only while holding that lock, cannot use it midway
	 * through the swap; the buffer arrays are fetched again because the old ones belong to the
	 * released codec, and stride and gap follow the new size.
	 */
	private void resetEncoder() {
		try {
			synchronized (encoderLock) {
				encoder.stop();
				encoder.release();
				encoder = MediaCodec.createByCodecName(encoderName);
				format = MediaFormat.createVideoFormat("video/avc", encWidth, encHeight);
				format.setInteger(MediaFormat.KEY_BIT_RATE, codeRate);
				format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
				format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
				format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFramesInterval);
				encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				encoder.start();
				
				encodeInputBuffers = encoder.getInputBuffers();
				encodeOutputBuffers = encoder.getOutputBuffers();
				
				if (encoderName.equals("OMX.qcom.video.encoder.avc")) {
					stride = ((encWidth - 1) & ~15) + 16;
					gap = ((stride * encHeight - 1) & ~2047) + 2048 - stride * encHeight;
				} else {
					stride = encWidth;
					gap = 0;
				}
			}
		} catch (Throwable t) {
			// Any failure, checked or not, leaves this method unwrapped.
			throw sneakyThrow(t);
		}
	}

	// rethrows a checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

    int stride, gap;

    public void stopEncodeThread() {
        while (true) {
        synchronized (encoderLock) {
            // Waits in short steps for an input slot, so getFrame can take the lock and drain
            // output meanwhile, then queues an empty end-of-stream buffer, which makes getFrame
            // return -1.
            int inputBufferToFillIndex = encoder.dequeueInputBuffer(10000);
            if (inputBufferToFillIndex < 0) {
                continue;
            }
            encodeInputBuffers[inputBufferToFillIndex].clear();
            // Size 0 with the end-of-stream flag carries no data; the codec passes the flag on to
            // a later output buffer.
            encoder.queueInputBuffer(inputBufferToFillIndex, 0, 0,
                    0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            break;
        }
        }
    }


	/**
	 * The caller's frame is copied first, outside the lock, then flipped so the converter reads
	 * exactly data.length bytes from position 0.
	 */
	public void putFrame(byte[] data) {
        captureBuffer.clear();
        captureBuffer.put(data);
        captureBuffer.flip();
        while (true) {
        synchronized (encoderLock) {
            // Waits in short steps so getFrame can take the lock and drain output meanwhile.
            int inputBufferToFillIndex = encoder.dequeueInputBuffer(10000);
            if (inputBufferToFillIndex < 0) {
                continue;
            }
            encodeInputBuffers[inputBufferToFillIndex].clear();
            convertBuffer.clear();
            ColorConversion.convertFromYV12(format, captureBuffer, convertBuffer,
                    picWidth, picHeight, stride, gap);
            encodeInputBuffers[inputBufferToFillIndex].put(convertBuffer);
            // The queued size is convertBuffer's limit after conversion, and the presentation time
            // is always 0.
            encoder.queueInputBuffer(inputBufferToFillIndex, 0, convertBuffer.limit(),
                    0, 0);
            break;
        }
        }
	}

	/**
	 * Blocks with no timeout for one output event; returns -1 at end of stream, 0 for a buffer or
	 * format change or a codec-config buffer, and otherwise the byte count in encodedBytes, with
	 * position 0 and limit len.
	 */
	public int getFrame() {
        checkEncoderReset();
		int len = 0;
		int outputBufferIndex = encoder.dequeueOutputBuffer(info, -1);
        // Checked before the index, so the end-of-stream output is never copied or released here.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            return -1;
        }
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.d("yy-videoencoder", "encode output buffer changed");
            encodeOutputBuffers = encoder.getOutputBuffers();
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.d("yy-videoencoder", "encode output format changed");
        } else {
            // Narrows the output buffer to its valid bytes, so the bulk puts below copy exactly
            // info.size bytes.
            encodeOutputBuffers[outputBufferIndex].position(info.offset);
            encodeOutputBuffers[outputBufferIndex].limit(info.offset + info.size);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                    == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                // keep the codec config data to prepend it to key frames
                configBuffer = ByteBuffer.allocate(info.size);
                configBuffer.put(encodeOutputBuffers[outputBufferIndex]);
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME)
                    == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                // After the earlier put, configBuffer's position sits at its end, and clear makes
                // all stored bytes readable again: a 30-byte config reads from 0 to 30, and the
                // key frame is copied right after it.
                configBuffer.clear();
                encodedBytes.clear();
                encodedBytes.put(configBuffer);
                encodedBytes.put(encodeOutputBuffers[outputBufferIndex]);
                encodedBytes.flip();
                len = encodedBytes.limit();
                encodedFrameType = VideoFrame.FRAME_I;
            } else {
                encodedBytes.clear();
                encodedBytes.put(encodeOutputBuffers[outputBufferIndex]);
                encodedBytes.flip();
                len = encodedBytes.limit();
                encodedFrameType = VideoFrame.FRAME_P;
            }
            // Returns the slot to the codec; without this the codec runs out of output buffers.
            encoder.releaseOutputBuffer(outputBufferIndex, false);
        }
		return len;
	}

}
