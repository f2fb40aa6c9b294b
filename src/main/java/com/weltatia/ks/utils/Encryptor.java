/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS7 padding, and encodes the result as
 * Base64 without line breaks. The key for every call is the SHA-256 digest of a password string,
 * and both directions use the same IV. encryptDefault and decryptDefault supply a fixed built-in
 * password and turn security failures into null.
 */
package com.weltatia.ks.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    /**
     * The IV is not stored with the ciphertext, so decryption only works with the same array that
     * encryption used.
     */
    private static final byte[] iv = new byte[] {0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0};

    /**
     * Returns null for a wrong key or damaged data, which raise GeneralSecurityException
     * subclasses. Text that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException, and that exception passes through.
     */
    public static String decryptDefault(String cipherText){
        try {
            return decrypt("ENCRYPTION_KEY_PLACEHOLDER", cipherText);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(final String key, final String cipherText) throws GeneralSecurityException {
        try {
            SecretKeySpec secretKey = deriveKey(key);
            byte[] rawData = Base64.decode(cipherText, Base64.NO_WRAP);
            byte[] encoded = decryptBytes(secretKey, iv, rawData);
            return new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new GeneralSecurityException(uee);
        }
    }

    public static byte[] decryptBytes(final SecretKeySpec secretKey, final byte[] iv, final byte[] encrypted) throws GeneralSecurityException {
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return c.doFinal(encrypted);
    }

    /**
     * Returns null on failure, and AppSettings stores this result directly.
     */
    public static String encryptDefault(String plainText){
        try {
            return encrypt("ENCRYPTION_KEY_PLACEHOLDER", plainText);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null plainText throws NullPointerException at getBytes rather than a
     * GeneralSecurityException.
     */
    public static String encrypt(final String key, final String plainText) throws GeneralSecurityException {
        try {
            SecretKeySpec secretKey = deriveKey(key);
            byte[] encrypted = encryptBytes(secretKey, iv, plainText.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException uee) {
            throw new GeneralSecurityException(uee);
        }
    }

    public static byte[] encryptBytes(final SecretKeySpec secretKey, final byte[] iv, final byte[] message) throws GeneralSecurityException {
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return c.doFinal(message);
    }

    // AES key is the SHA-256 digest of the password
    private static SecretKeySpec deriveKey(final String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digester = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digester.update(bytes, 0, bytes.length);
        // A SHA-256 digest is always 32 bytes, so the key is an AES-256 key.
        byte[] key = digester.digest();
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        return secretKeySpec;
    }
}
