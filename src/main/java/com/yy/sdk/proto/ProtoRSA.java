/*
 * Holds one process-wide 2048-bit RSA key pair, created lazily by generate, along with a cipher
 * set up to decrypt with its private key. Callers get the instance from generate, hand
 * getPublicKey to the peer, and pass what the peer sends back to decryptData. Both generate and
 * decryptData are synchronized, the latter because every caller shares one Cipher object.
 */
package com.yy.sdk.proto;

import com.yy.sdk.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ProtoRSA {
    private static ProtoRSA theKey = null;
    private Cipher mDecryptCipher = null;
    private RSAPrivateKey mRSAPrivatekey = null;
    private RSAPublicKey mRSAPublickey = null;

    private ProtoRSA() {
    }

    /**
     * The key pair is built in a temporary object and stored in theKey only once every step
     * succeeds, so on any caught exception this returns null and the next call tries again.
     */
    public static synchronized ProtoRSA generate() {
        if (theKey == null) {
            ProtoRSA tmpKey = new ProtoRSA();
            try {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                // Exponent F4 is 65537.
                keyGen.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
                KeyPair kp = keyGen.generateKeyPair();
                tmpKey.mRSAPublickey = (RSAPublicKey) kp.getPublic();
                tmpKey.mRSAPrivatekey = (RSAPrivateKey) kp.getPrivate();
                tmpKey.mDecryptCipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                // Mode 2 is Cipher.DECRYPT_MODE, so this cipher can only decrypt.
                tmpKey.mDecryptCipher.init(2, tmpKey.mRSAPrivatekey);
                theKey = tmpKey;
            } catch (NoSuchAlgorithmException e) {
                Log.e("lorlator-network", e.toString());
            } catch (InvalidAlgorithmParameterException e) {
                Log.e("lorlator-network", e.toString());
            } catch (NoSuchPaddingException e) {
                Log.e("lorlator-network", e.toString());
            } catch (InvalidKeyException e) {
                Log.e("lorlator-network", e.toString());
            }
        }
        return theKey;
    }

    public RSAPublicKey getPublicKey() {
        return this.mRSAPublickey;
    }

    /**
     * Block size or padding failures are logged and give null, so callers must check the result.
     */
    public synchronized byte[] decryptData(byte[] data) {
        try {
            return this.mDecryptCipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            Log.e("lorlator-network", e.toString());
        } catch (BadPaddingException e) {
            Log.e("lorlator-network", e.toString());
        }
        return null;
    }
}
