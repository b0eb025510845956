/*
 * A singleton pool of raw frame buffers that cycles between decoder and display. The decoder takes
 * an empty buffer, fills it and hands it back with its dimensions as dirty; the view takes a dirty
 * buffer and later returns it as empty.
 */
package com.lorlator.mobile.videosdk;

import com.lorlator.mobile.video.codec.CodecBufferManager;

import java.nio.ByteBuffer;

/* holds a list of buffers shared between the decoder (take)
 * and the video-view (give back).
 * note we use only (BUF_COUNT) of buffers at a time.
 */
public class RawVideoMemory {

  private static final int BUF_COUNT = 3;

  private CodecBufferManager codecBufMgr;
  private static final RawVideoMemory gBuffer =
      new RawVideoMemory();

  private RawVideoMemory() {
    codecBufMgr = new CodecBufferManager();
    codecBufMgr.enableDebug(false);
  }

  public synchronized ByteBuffer getBufferForDecoding(int decoderBufSize) {
    // Any change in the requested size reinitialises the pool with three buffers of the new size.
    if (codecBufMgr.getBufferSize() != decoderBufSize) {
      codecBufMgr.initBuffers(BUF_COUNT, decoderBufSize);
    }
    final CodecBufferManager.CodecBuffer ret = codecBufMgr
        .forceGetEmptyBuffer();
    return (ret == null ? null : ret.byteBuffer());
  }

  public synchronized void putBufferForDisplaying(ByteBuffer buf,
      int width, int height) {
    // The buffer is matched by its backing array, so it must be array-backed; a buffer the pool
    // does not own is ignored.
    CodecBufferManager.CodecBuffer cb = codecBufMgr.getOwner(buf.array());
    if (cb != null) {
      cb.width = width;
      cb.height = height;
      codecBufMgr.putDirtyBuffer(cb);
    }
  }

  public CodecBufferManager.CodecBuffer getBufferForDisplaying() {
    return codecBufMgr.getDirtyBuffer();
  }

  public synchronized void putBufferForDecoding(CodecBufferManager.CodecBuffer buf) {
    codecBufMgr.putEmptyBuffer(buf);
  }

  public static RawVideoMemory inst() {
    return gBuffer;
  }

  public void release() {
    codecBufMgr.releaseBuffers();
  }
}
