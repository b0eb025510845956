/*
 * Encrypts and decrypts ByteBuffers with the key from setKey. It uses the native methods when
 * sLibLoaded is set and otherwise an EncryptCipher built from the same key. With no key, both
 * operations pass the data through untouched.
 */
package com.yy.sdk.util;

import java.nio.ByteBuffer;

public class RC4Crypt{
	static private boolean sLibLoaded = false;

    private EncryptCipher mJavaCrypt;
    private byte[] mKey;

    public void setKey(byte[] key) {
        mKey = key;
        mJavaCrypt = new EncryptCipher(mKey);
    }

    private native boolean doEncrypt(ByteBuffer data, byte[] key);
    /**
     * Returns a new buffer and rewinds the input, so the caller's buffer keeps its bytes and ends
     * at position 0. Null comes back only when a key is set but no cipher exists.
     */
    public ByteBuffer encrypt(ByteBuffer data) {
        if (mKey == null)
            return data;

        if (sLibLoaded) {
            ByteBuffer enc = ByteBuffer.allocate(data.limit());
            enc.put(data);
            enc.flip();

            doEncrypt(enc, mKey);
            data.rewind();
            return enc;
        }
        else if (mJavaCrypt != null) {
            byte[] byts = new byte[data.limit()];
            data.get(byts);
            data.rewind();
            mJavaCrypt.encrypt(byts);
            data = ByteBuffer.wrap(byts);
        }
        else
            return null;

        return data;
    }
    
    private native boolean doDecrypt(ByteBuffer data, byte[] key);
    /**
     * Works in place. The Java path clears the buffer, writes the result and flips it, which
     * leaves position 0 and the limit equal to the decrypted length.
     */
    public boolean decrypt(ByteBuffer data) {
        if (mKey == null)
            return true;

        if (sLibLoaded)
            return doDecrypt(data, mKey);
        else if (mJavaCrypt != null) {
            byte[] byts = new byte[data.limit()];
            data.get(byts);
            mJavaCrypt.decrypt(byts);
            data.clear();
            data.put(byts);
            data.flip();
        }
        else
            return false;

        return true;
    }
}
