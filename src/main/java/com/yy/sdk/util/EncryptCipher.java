package com.yy.sdk.util;

/**
 * RC4 in Java, used by RC4Crypt when no native library is loaded. One instance serves both
 * directions of a channel, so it keeps two keystreams from the same key: one continued by every
 * encrypt (sending), the other by every decrypt (receiving).
 */
public class EncryptCipher {
	private final State mSend;
	private final State mRecv;

	/**
	 * Both states start from the same key, so the peer's send stream lines up with this side's
	 * receive stream.
	 */
	public EncryptCipher(byte[] key) {
		mSend = new State(key);
		mRecv = new State(key);
	}

	/** Encrypts buf in place. */
	public void encrypt(byte[] buf) {
		mSend.apply(buf);
	}

	/** Decrypts buf in place. */
	public void decrypt(byte[] buf) {
		mRecv.apply(buf);
	}

	private static class State {
		private final int[] s = new int[256];
		private int i = 0;
		private int j = 0;

		State(byte[] key) {
			for (int k = 0; k < 256; k++) {
				s[k] = k;
			}
			int jj = 0;
			for (int k = 0; k < 256; k++) {
				// The key repeats to fill 256 steps (a 16-byte key is used 16 times), and masking
				// makes the key bytes unsigned.
				jj = (jj + s[k] + (key[k % key.length] & 0xFF)) & 0xFF;
				int t = s[k];
				s[k] = s[jj];
				s[jj] = t;
			}
		}

		/**
		 * The keystream position is shared, so buffers must be applied in the order they go over
		 * the wire; the lock stops two buffers from interleaving.
		 */
		synchronized void apply(byte[] buf) {
			for (int k = 0; k < buf.length; k++) {
				i = (i + 1) & 0xFF;
				j = (j + s[i]) & 0xFF;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
				buf[k] ^= (byte) s[(s[i] + s[j]) & 0xFF];
			}
		}
	}
}
