/*
 * Stores string values as AES-encrypted files in a private app directory, one file per key. A
 * single shared instance loads its AES key from SharedPreferences under a name derived from the
 * package name, or creates and saves a new key on first use. put encrypts and writes, and get
 * reads and decrypts with that same key, so values only read back while the stored key is kept.
 */
package io.dcloud.securecache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.Md5Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecureFileCache {
    Context context;
    private static volatile SecureFileCache instance;
    String namespace;
    private SecureFileCache(Context context, String namespace) {
        this.context = context;
        this.namespace = namespace;
        if (key == null) {
            try {
                String secretName = deriveKeyName(context);
                SharedPreferences prefs = SP.getOrCreateBundle(context, namespace);
                String seed = prefs.getString(secretName, null);
                if (seed == null) {
                    // Generate a key and save it for later.
                    key = AesUtils.generateKey();
                    // The key is saved in its string form so keyFromString can rebuild the same
                    // key on later starts and decrypt files written earlier.
                    prefs.edit().putString(secretName, key.toString()).commit();
                } else {
                    // Reuse the stored key.
                    key = AesUtils.keyFromString(seed);
                }
            } catch (GeneralSecurityException e) {
            }
        }
    }

    /**
     * Only the first call builds the instance, so its context and namespace stay in use and later
     * arguments are ignored.
     */
    public static SecureFileCache getInstance(Context context, String namespace) {
        if (instance == null) {
            synchronized (SecureFileCache.class) {
                if (instance == null) {
                    instance = new SecureFileCache(context, namespace);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 text as Base64 without line breaks, so the 32 byte
     * digest always becomes a 44 character string; returns null if the platform lacks SHA-256.
     */
    public static String sha256(String key) {
        // 实例化SHA256
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        // 计算摘要
        byte[] plainBytes = key.getBytes(StandardCharsets.UTF_8);
        sha256.update(plainBytes, 0, plainBytes.length);
        byte[] digest = sha256.digest();

        // 编码摘要
        return android.util.Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    public void put(String key, String value) {
        try {
            // The directory is named by the MD5 of the namespace and the file by the MD5 of the
            // key, so arbitrary keys map to fixed-length file names.
            File dir = context.getDir(Md5Utils.md5(namespace), Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, Md5Utils.md5(key));
            if (!file.exists()) {
                try {
                    dir.createNewFile();
                } catch (IOException e) {
                }
            }
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                fw = new FileWriter(file);
                bw = new BufferedWriter(fw);
                // An empty value skips encryption and is written as is; any IOException or other
                // exception is swallowed and nothing is reported to the caller.
                bw.write(encrypt(value));
                bw.flush();
                bw.close();

                fw.flush();
                fw.close();
            } catch (IOException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference name depends only on the package name and is hashed, so the raw package name
     * never appears as the preference entry name.
     */
    private String deriveKeyName(Context context) throws GeneralSecurityException {
        return sha256(AesUtils.generateKeyFromPassword(context.getPackageName(), context.getPackageName().getBytes(), 1000).toString());
    }

    public String get(String key, String def) {
        File dir = context.getDir(Md5Utils.md5(namespace), Context.MODE_PRIVATE);
        String filePath = dir.getAbsolutePath() + "/" + Md5Utils.md5(key);
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Lines are joined without their line breaks before decryption.
                while ((line = br.readLine()) != null) {
                    sb = sb.append(line);
                }
                br.close();
                fr.close();
                // The default is returned only when the file is missing or reading fails; a file
                // that cannot be decrypted yields null instead.
                return decrypt(sb.toString());
            } catch (IOException e) {

            }
        }
        return def;
    }
    private String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            AesUtils.CipherText cipherText = AesUtils.encrypt(value, key);
            return cipherText.toString();
        } catch (GeneralSecurityException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return AesUtils.decryptString(new AesUtils.CipherText(value), key);
        } catch (GeneralSecurityException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private AesUtils.CryptoKey key;
}
