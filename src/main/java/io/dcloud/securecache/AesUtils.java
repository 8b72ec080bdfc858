package io.dcloud.securecache;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM helper for SecureFileCache: 256-bit keys, a random 12-byte IV per message and a 128-bit
 * tag, so a changed or foreign cipher text fails to decrypt instead of giving garbage. Keys and
 * cipher texts turn into one-line Base64 strings with toString and are rebuilt from them.
 */
public class AesUtils {
    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final int FLAGS = Base64.NO_WRAP;

    public static CryptoKey generateKey() throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(KEY_BITS, new SecureRandom());
        return new CryptoKey(keyGenerator.generateKey());
    }

    /**
     * Rebuilds a key from its toString form.
     */
    public static CryptoKey keyFromString(String keyString) throws GeneralSecurityException {
        byte[] bytes;
        try {
            bytes = Base64.decode(keyString, FLAGS);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("bad key string", e);
        }
        if (bytes.length != KEY_BITS / 8) {
            throw new GeneralSecurityException("bad key length " + bytes.length);
        }
        return new CryptoKey(new SecretKeySpec(bytes, "AES"));
    }

    /**
     * Derives a key from a password with PBKDF2: the same password, salt and iterations always give
     * the same key.
     */
    public static CryptoKey generateKeyFromPassword(String password, byte[] salt, int iterations) throws GeneralSecurityException {
        KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterations, KEY_BITS);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] bytes = keyFactory.generateSecret(keySpec).getEncoded();
        return new CryptoKey(new SecretKeySpec(bytes, "AES"));
    }

    public static CipherText encrypt(String plainText, CryptoKey key) throws GeneralSecurityException, UnsupportedEncodingException {
        if (key == null) {
            throw new GeneralSecurityException("no key");
        }
        byte[] iv = new byte[IV_BYTES];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, key.secretKey, new GCMParameterSpec(TAG_BITS, iv));
        return new CipherText(iv, cipher.doFinal(plainText.getBytes("UTF-8")));
    }

    public static String decryptString(CipherText cipherText, CryptoKey key) throws GeneralSecurityException, UnsupportedEncodingException {
        if (key == null || cipherText.iv == null || cipherText.data == null) {
            throw new GeneralSecurityException("no key or malformed cipher text");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, key.secretKey, new GCMParameterSpec(TAG_BITS, cipherText.iv));
        return new String(cipher.doFinal(cipherText.data), "UTF-8");
    }

    public static class CryptoKey {
        private final SecretKey secretKey;

        CryptoKey(SecretKey secretKey) {
            this.secretKey = secretKey;
        }

        @Override
        public String toString() {
            return Base64.encodeToString(secretKey.getEncoded(), FLAGS);
        }
    }

    /**
     * IV and encrypted data (tag included), written as "iv:data" in Base64.
     */
    public static class CipherText {
        private final byte[] iv;
        private final byte[] data;

        CipherText(byte[] iv, byte[] data) {
            this.iv = iv;
            this.data = data;
        }

        /**
         * Rebuilds a cipher text from its toString form. A malformed string gives an empty cipher
         * text that decryptString refuses.
         */
        public CipherText(String cipherText) {
            byte[] iv = null;
            byte[] data = null;
            String[] parts = cipherText.split(":");
            if (parts.length == 2) {
                try {
                    iv = Base64.decode(parts[0], FLAGS);
                    data = Base64.decode(parts[1], FLAGS);
                } catch (IllegalArgumentException e) {
                    iv = null;
                    data = null;
                }
            }
            this.iv = iv;
            this.data = data;
        }

        @Override
        public String toString() {
            return Base64.encodeToString(iv, FLAGS) + ":" + Base64.encodeToString(data, FLAGS);
        }
    }
}
