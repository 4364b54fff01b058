/*
 * Encrypts a UTF-8 string with an RSA public key given as PEM or bare Base64 text. encrypt parses
 * the key through loadPublicKey and splits the bytes into blocks of at most 117. It encrypts each
 * block with PKCS#1 padding and joins the Base64 of the blocks with no separator.
 */
package com.beltemex.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptUtil {
    public static String encrypt(String data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey));
        byte[] bufferData = data.getBytes(StandardCharsets.UTF_8);
        int encryptByteCount = bufferData.length;
        StringBuilder builder = new StringBuilder();
        int encryCount = 0;
        int encryptTimes = 0;
        int maxEncrypyCount;
        // 单次加密的最大字节数
        int maxEncrypyByte = 117;
        do {
            int remainCount = encryptByteCount - encryCount;
            // Empty input returns an empty string on the first pass; otherwise this ends the loop
            // after the last block.
            if (remainCount <= 0)
                return builder.toString();
            byte[] encrypyData;
            if (remainCount > maxEncrypyByte) {
                maxEncrypyCount = maxEncrypyByte;
                encrypyData = cipher.doFinal(bufferData, encryCount, maxEncrypyCount);
            } else {
                maxEncrypyCount = remainCount;
                encrypyData = cipher.doFinal(bufferData, encryCount, maxEncrypyCount);
            }
            builder.append(new String(Base64.encode(encrypyData, Base64.NO_WRAP)));
            // The offset is recomputed from the block count. For example, 250 bytes gives blocks
            // at offsets 0, 117 and 234 of sizes 117, 117 and 16, so the result is three Base64
            // ciphertexts back to back.
            encryCount = (++encryptTimes) * maxEncrypyByte;
        } while (true);
    }

    public static Key loadPublicKey(String publicKeyText) throws Exception {
        publicKeyText = publicKeyText.replace("-----BEGIN PUBLIC KEY-----", "");
        publicKeyText = publicKeyText.replace("-----END PUBLIC KEY-----", "");
        // Removes the two-character sequence backslash-n, not real newline characters.
        publicKeyText = publicKeyText.replace("\\n", "");
        byte[] publickkeybyte = Base64.decode(publicKeyText, Base64.DEFAULT);
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure, the body of a PEM
        // public key.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publickkeybyte);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }
}
