package com.tencent.ysdk.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the encrypted database columns. Cipher text is Base64 text
 * without line breaks. The key needs at least 8 bytes, or the constructor throws.
 */
public class DesCipher {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKey mKey;

    public DesCipher(byte[] key) throws GeneralSecurityException {
        mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
    }

    public String encrypt(byte[] plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not Base64 or not cipher text of this key.
     */
    public byte[] decrypt(String encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        return cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
    }
}
