package com.fenvozo.stovesdkcore.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption used by the SDK.
 * <ul>
 * <li>Values kept on the device (login history and guest token in preferences, the guest and
 * legacy login files) are encrypted with AES/CBC/PKCS5Padding under a key that is the SHA-256 of
 * the caller's seed; a random 16-byte IV is written in front of the ciphertext. encrypt/decrypt
 * write that as hex text, encodeTextBase64/decodeTextBase64 as Base64 text. Only the SDK reads
 * them back.</li>
 * <li>Values sent to the server in sign-in bodies (member_id, password, email, account_id,
 * client_did) are encrypted with RSA/ECB/PKCS1Padding under the client_key that initialize
 * returns: an X.509 (SubjectPublicKeyInfo) RSA public key in Base64, with or without PEM
 * header lines. The result is Base64 (no line breaks) of the ciphertext of the UTF-8 text, for
 * the server that holds the matching private key.</li>
 * </ul>
 */
public class StoveSimpleCrypto {
    private static final String TAG = "StoveSimpleCrypto";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int IV_LENGTH = 16;
    /**
     * A fresh IV is drawn for every encryption, so the same text encrypts differently each time.
     */
    private static final SecureRandom random = new SecureRandom();

    public static String encrypt(String seed, String cleartext) throws GeneralSecurityException {
        return toHex(encryptAES(seed, cleartext));
    }

    public static String decrypt(String seed, String encrypted) throws GeneralSecurityException {
        // Surrounding whitespace is trimmed before hex decoding. A null string throws
        // NullPointerException.
        return decryptAES(seed, fromHex(encrypted.trim()));
    }

    public static String encodeTextBase64(String seed, String text) throws GeneralSecurityException {
        return Base64.encodeToString(encryptAES(seed, text), Base64.NO_WRAP);
    }

    public static String decodeTextBase64(String seed, String encoded) throws GeneralSecurityException {
        // Malformed Base64 throws IllegalArgumentException, not GeneralSecurityException.
        return decryptAES(seed, Base64.decode(encoded.trim(), Base64.NO_WRAP));
    }

    /**
     * Empty or null text is returned as it is. Any failure (no or malformed key) is logged and
     * gives null, so the value is left out of the request.
     */
    public static String encryptRSA(String publicKey, String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return plainText;
        }
        try {
            // PEM header and footer lines such as "-----BEGIN PUBLIC KEY-----" are removed along
            // with all whitespace, leaving only the Base64 body. A null key throws here and is
            // caught below.
            String keyText = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(keyText, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits the text to the key size minus 11 bytes, for example 245 UTF-8
            // bytes for a 2048-bit key. Longer text fails and gives null.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            StoveLogger.w(TAG, "encryptRSA failed: " + e.getMessage(), e);
            return null;
        }
    }

    private static SecretKeySpec aesKey(String seed) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes, so the key is always AES-256. The same seed always gives the
        // same key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    private static byte[] encryptAES(String seed, String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(seed), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The layout is the IV followed by the ciphertext. For example, 5 bytes of text pad to 16,
        // so the result is 16 + 16 = 32 bytes, or 64 hex characters.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    private static String decryptAES(String seed, byte[] data) throws GeneralSecurityException {
        // At least one cipher block must follow the IV. With 16 bytes or fewer there is no
        // ciphertext to decrypt.
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("encrypted data too short");
        }
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        // The IV is read back from the first 16 bytes, as encryptAES wrote it.
        cipher.init(Cipher.DECRYPT_MODE, aesKey(seed), new IvParameterSpec(data, 0, IV_LENGTH));
        // A wrong seed usually fails the padding check and throws BadPaddingException, which is a
        // GeneralSecurityException.
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0xff turns a negative byte into 0 to 255, so -1 gives "ff" rather than
            // "ffffffff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) throws GeneralSecurityException {
        // Each byte needs two hex digits, so an odd length cannot be decoded.
        if (hex.length() % 2 != 0) {
            throw new GeneralSecurityException("odd hex length");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit returns -1 for a non-hex character. Upper and lower case digits are
            // both accepted.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new GeneralSecurityException("not hex");
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
