/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a fixed IV and
 * a key derived per device. genKeyBytes uses the base key bytes unchanged when the phone type is 0
 * or no IMEI is reported, and otherwise XORs the IMEI bytes into them through compose. Both
 * encrypt and decrypt rebuild the key on every call, so data written under one device identity
 * generally decrypts only while the same phone type and IMEI are reported. Cipher failures are
 * logged and become a null result instead of an exception.
 */
package com.yy.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.util.DeviceInfo;
import com.yy.sdk.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SDKCipher {

    // placeholder key bytes
    private static final byte[] KEY_BYTES = {
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
    };

    /**
     * Same IV for every encrypt and decrypt call; CBC needs identical IV bytes on both sides for
     * the first block to decrypt correctly.
     */
    private static final byte[] IV_BYTES = {
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
    };

    private static byte[] genKeyBytes(Context context) {
        int phoneType = DeviceInfo.phoneType(context);
        String imei = DeviceInfo.imei(context);
        byte[] bs;
        // Phone type 0 uses the base key unchanged, and a nonzero type with an empty IMEI logs and
        // falls back to the same key.
        if (phoneType == 0) {
            bs = KEY_BYTES;
        } else if (TextUtils.isEmpty(imei)) {
            Log.e("lorlator-svc", "## no imei though phone type=" + phoneType);
            bs = KEY_BYTES;
        } else {
            bs = compose(KEY_BYTES, imei.getBytes());
        }
        return bs;
    }

    private static byte[] compose(byte[] keyBase, byte[] keyOther) {
        // Output length always equals the base key length, so the AES key size does not depend on
        // the IMEI. For example, a 15-byte IMEI against 16 base bytes XORs the first 15 and leaves
        // the 16th as it is because y stays 0; extra bytes of a longer IMEI are ignored.
        byte[] output = new byte[keyBase.length];
        for (int i=0; i<keyBase.length; i++) {
            byte x = keyBase[i];
            byte y = 0;
            if (i < keyOther.length) y = keyOther[i];
            output[i] = (byte)(x ^ y);
        }
        return output;
    }

    public static byte[] encrypt(Context context, byte[] input) {
        byte[] output = null;
        SecretKeySpec key = new SecretKeySpec(genKeyBytes(context), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(IV_BYTES);
        try {
            Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cp.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            // Padding rounds the output up to the next multiple of 16, adding a full block when
            // the input is already a multiple: 20 bytes become 32, and 32 become 48.
            output = cp.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            Log.e("lorlator-svc", "sdk cipher.encrypt failed", e);
        } catch (NoSuchPaddingException e) {
            Log.e("lorlator-svc", "sdk cipher.encrypt failed", e);
        } catch (InvalidKeyException e) {
            Log.e("lorlator-svc", "sdk cipher.encrypt failed", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("lorlator-svc", "sdk cipher.encrypt failed", e);
        } catch (IllegalBlockSizeException e) {
            Log.e("lorlator-svc", "sdk cipher.encrypt failed", e);
        } catch (BadPaddingException e) {
            Log.e("lorlator-svc", "sdk cipher.encrypt failed", e);
        }
        // Null means failure; SDKUserData.save checks for it before writing the file.
        return output;
    }

    public static byte[] decrypt(Context context, byte[] input) {
        byte[] output = null;
        SecretKeySpec key = new SecretKeySpec(genKeyBytes(context), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(IV_BYTES);
        try {
            Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cp.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // A key that differs from the one used to encrypt, or damaged data, typically surfaces
            // as BadPaddingException here and yields null; input whose length is not a multiple of
            // 16 raises IllegalBlockSizeException instead.
            output = cp.doFinal(input);
        } catch (InvalidKeyException e) {
            Log.e("lorlator-svc", "sdk cipher.decrypt failed", e);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("lorlator-svc", "sdk cipher.decrypt failed", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("lorlator-svc", "sdk cipher.decrypt failed", e);
        } catch (NoSuchPaddingException e) {
            Log.e("lorlator-svc", "sdk cipher.decrypt failed", e);
        } catch (IllegalBlockSizeException e) {
            Log.e("lorlator-svc", "sdk cipher.decrypt failed", e);
        } catch (BadPaddingException e) {
            Log.e("lorlator-svc", "sdk cipher.decrypt failed", e);
        }
        return output;
    }
}
