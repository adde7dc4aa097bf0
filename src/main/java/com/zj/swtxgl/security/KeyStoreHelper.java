/*
 * The constructor loads the AES key stored in Base64 under aes_key, or generates a 256-bit key and
 * saves it first, so every instance built over the same preferences shares one key. encrypt draws
 * a new random IV on every call, so the same text encrypts differently each time, and puts the IV
 * ahead of the ciphertext; decrypt splits it off again. Both methods catch every exception and
 * return "" instead.
 */
package com.zj.swtxgl.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM 加解密记住的用户名和密码，密钥保存在 SharedPreferencesHelper 中。
 * 密文为 Base64(12 字节 IV + 密文)。
 */
public class KeyStoreHelper {
    private static final String KEY_NAME = "aes_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    /**
     * final and assigned in both constructor branches, so an instance never exists without a key.
     */
    private final SecretKey mKey;

    public KeyStoreHelper(Context context, SharedPreferencesHelper spHelper) {
        String stored = spHelper.getString(KEY_NAME);
        if (stored == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // A 256-bit key is 32 raw bytes, which Base64 stores as a 44-character string.
                generator.init(256);
                mKey = generator.generateKey();
            } catch (Exception e) {
                // Rethrown unchecked so the constructor declares no checked exceptions; when it
                // fires, no helper is created and nothing is stored.
                throw new IllegalStateException(e);
            }
            // Saved only after generation succeeds; apply updates the in-memory preferences at
            // once, so a second helper built right after reads this same key.
            spHelper.putString(KEY_NAME, Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP));
        } else {
            mKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The 128-bit tag is appended to the ciphertext by doFinal, so "123456" gives 6 + 16 =
            // 22 bytes, plus the 12-byte IV = 34 bytes, which is 48 Base64 characters.
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    //解密失败（密钥变化或数据损坏）时返回空字符串
    public String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are taken as the IV and the rest as ciphertext plus tag; a
            // changed key or altered data fails the tag check in doFinal and throws, as does input
            // shorter than 12 bytes, and both end in the catch below.
            cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
