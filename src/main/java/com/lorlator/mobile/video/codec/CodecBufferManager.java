/*
 * Manages a fixed pool of equal-size heap ByteBuffers that a producer and a consumer pass through
 * one deque. Clean buffers are taken from and returned to the front. Filled (dirty) buffers are
 * appended at the back and taken from the back, so getDirtyBuffer hands out the newest one, while
 * discardOldestDirtyBuffer recycles the dirty buffer nearest the front. A map keyed by each
 * buffer's backing array lets the put methods accept only buffers this pool created. Every public
 * operation synchronizes on the manager, and initBuffers must run before get, put or clear, since
 * the no-arg constructor leaves the list null.
 */
package com.lorlator.mobile.video.codec;

import android.util.Log;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class CodecBufferManager {

	public static final String TAG = "CodecBufferManager";
	boolean debug = false;
    
    /**
     * The private constructor means only the manager creates these; width and height start at 0
     * and are left for callers to fill in.
     */
    public static class CodecBuffer {
    	public int  height;
    	public int  width;
        public ByteBuffer bytebuf;
        public boolean dirty;

        private CodecBuffer() {
        }
        
        public ByteBuffer byteBuffer() {
            return bytebuf;
        }
        
        public byte[] byteBufferArray() {
        	return bytebuf.array();
        }
        
        public boolean isDirty() {
        	return dirty;
        }
    }
    
    public CodecBufferManager() {
    	bufSize = 0;
    	bufCount = 0;
    }
    
    public CodecBufferManager(int cnt, int size) {
        initBuffers(cnt, size);
    }
    
    public void enableDebug(boolean b) {
    	debug = b;
    }
   
    /**
     * Initialize buffers.
     */
    public synchronized void initBuffers(int cnt, int size) {
    	// Clearing first drops the old buffers from the map, so a buffer from an earlier init
    	// passed to a put method afterwards is silently ignored.
    	releaseBuffers();
    	
        logd(String.format("initBuffers %d %d", cnt, size));
        bufList = new LinkedList<CodecBuffer>();
        // byte[] does not override equals or hashCode, so lookups match only the exact array
        // object, never another array with equal contents.
        bufMap = new HashMap<byte[], CodecBuffer>();
        for (int i = 0; i < cnt; ++i) {
        	CodecBuffer buf = new CodecBuffer();
        	buf.dirty = false;
            buf.bytebuf = ByteBuffer.allocate(size);
            buf.width = 0;
            buf.height = 0;
            // ByteBuffer.allocate gives a heap buffer whose array() is the backing array, which is
            // what getOwner later looks up.
            bufMap.put(buf.bytebuf.array(), buf);
            bufList.add(buf);
        }
        bufSize = size;
        bufCount = cnt;
    }

    
    public synchronized void releaseBuffers() {
    	logd(String.format("releaseBuffers"));
    	if (bufList != null)
    		bufList.clear();
    		
    	if (bufMap != null)
    		bufMap.clear();
    		
    	bufSize = 0;
    	bufCount = 0;
    }
    
    public synchronized void clear() {
    	logd("clear");
    	// Only buffers currently in the list are marked clean and their order is kept; buffers
    	// held by callers are untouched.
    	Iterator<CodecBuffer> it = bufList.iterator();
        while (it.hasNext()) {
        	CodecBuffer cb = it.next();
        	cb.dirty = false;
        }
    }
    
    public synchronized CodecBuffer getDirtyBuffer() {
    	CodecBuffer cb = null;
    	
    	// Dirty buffers are always appended at the tail, so if the last buffer is clean the list
    	// holds no dirty buffer at all.
    	if (!bufList.isEmpty())
    		cb = bufList.getLast();
    	
    	if (cb == null || !cb.dirty) {
    		logd("getDirtyBuffer returns null");
    		return null;
    	} 
    	
    	if (!bufList.isEmpty())
    		bufList.removeLast();
    	
    	logd("getDirtyBuffer returns " + cb);
    	return cb;
    }
    
    public synchronized  void putEmptyBuffer(CodecBuffer buffer) 
    		throws InvalidParameterException {
    	logd("putEmptyBuffer " + buffer);

        if (buffer == null) {
            throw new InvalidParameterException();
        }
        
        // A buffer this pool did not create is dropped without error; an owned one is marked clean
        // and becomes the next one getEmptyBuffer returns.
        if (getOwner(buffer.byteBuffer().array()) != null) {
        	buffer.dirty = false;
        	bufList.addFirst(buffer);
        }
    }
    
    public synchronized CodecBuffer getEmptyBuffer() {
    	CodecBuffer cb = null;
    	
    	if (!bufList.isEmpty())
    		cb = bufList.getFirst();
    	
    	// poll() removes the head, which is the same buffer getFirst() just returned.
    	if (cb != null && !cb.dirty) {
    		bufList.poll();
    		logd("getEmptyBuffer returns " + cb);
    	} else {
    		logd("getEmptyBuffer returns null");
    		cb = null;
    	}
    	
    	return cb;
    }
    
    public synchronized  void putDirtyBuffer(CodecBuffer buffer) 
    		throws InvalidParameterException {
    	logd("putDirtyBuffer " + buffer);

        if (buffer == null) {
            throw new InvalidParameterException();
        }
        
        // Marking dirty and appending at the tail keeps all clean buffers ahead of all dirty ones.
        if (getOwner(buffer.byteBuffer().array()) != null) {
        	buffer.dirty = true;
        	bufList.addLast(buffer);
        }
    }
    
    public synchronized CodecBuffer forceGetEmptyBuffer() {
    	// If the head is dirty, the oldest dirty buffer is recycled as clean and the lookup is
    	// retried, so this returns null only when every buffer is checked out and the list is
    	// empty.
    	CodecBuffer cb = getEmptyBuffer();
    	if (cb == null) {
    		discardOldestDirtyBuffer();
    		cb = getEmptyBuffer();
    	}

    	return cb;
    }
    
    public synchronized boolean hasDirtyBuffer() {
    	CodecBuffer cb = null;
    	
    	if (!bufList.isEmpty())
    		cb = bufList.getLast();
        // The newest dirty buffer sits at the tail, so checking the last element alone answers the
        // question.
        return cb != null && cb.dirty;
    }
    
    public synchronized boolean hasEmptyBuffer() {
    	CodecBuffer cb = null;
    	
    	if (!bufList.isEmpty())
    		cb = bufList.getFirst();
        return cb != null && !cb.dirty;
    }
    
    public synchronized void discardOldestDirtyBuffer() {
    	CodecBuffer cb = null;
    	// Scanning from the front, the first dirty buffer met is the one filled earliest among
    	// those still in the list.
    	Iterator<CodecBuffer> it = bufList.iterator();
        while (it.hasNext()) {
        	cb = (CodecBuffer)it.next();
        	if (cb.dirty) {
        		logd("discardOldestDirtyBuffer " + cb);
        		it.remove();
        		break;
        	}
        }
        // cb is still dirty only if it was found and removed above
        if (cb != null && cb.dirty) {
        	// Moving it to the front as clean makes it the next buffer getEmptyBuffer returns; its
        	// old contents are not zeroed.
        	cb.dirty = false;
        	bufList.addFirst(cb);
        }
    }
    
    public synchronized int getBufferSize() {
    	return bufSize;
    }
    
    public synchronized int getBufferCount() {
    	return bufCount;
    }
    
    public synchronized CodecBuffer getOwner(byte[] byteArr) {
    		// Returns null both for an unknown array and before initBuffers has run; on a miss
    		// with debug on, it dumps the map and the list.
    		CodecBuffer cb = bufMap == null? null : bufMap.get(byteArr);
        if (bufMap != null && cb == null) {
            logd("getOwner returns null, byteArr=" + byteArr);
            logd("++++++++++++ Codec Buffers +++++++++++");
            for (Map.Entry<byte[], CodecBuffer> e: bufMap.entrySet()) {
                logd(String.format("cb=%s,byte[]=%s, dirty=%s", e.getValue().toString(), e.getValue().bytebuf.array(), e.getValue().dirty));
            }
            Iterator<CodecBuffer> it = bufList.iterator();
            while (it.hasNext()) {
            	logd(String.format("cb=%s", it.next()));
            }
            logd("-------------------------------------");
        }
        return cb;
    }
    
    /**
     * Messages print only after enableDebug(true), though callers still build their format strings
     * each time.
     */
    void logd(String msg) {
    	if (debug) {
    		Log.d(TAG, msg);
    	}
    }
    
    /**
     * These record the arguments of the last initBuffers call and drop to 0 after releaseBuffers.
     */
    private int  bufSize;
    private int  bufCount;
    private LinkedList<CodecBuffer> bufList;
    private Map<byte[], CodecBuffer> bufMap;
}
