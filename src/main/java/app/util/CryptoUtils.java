/*
 * Encrypts and decrypts stored strings with AES-CBC, using a key held in the class. encrypt puts a
 * fresh random 16-byte IV in front of the ciphertext and Base64-encodes both together; decrypt
 * splits them again at byte 16. Text that fails to decode or decrypt gives null instead of an
 * exception.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存する文字列の暗号化（AES）。鍵はこのクラスが持つ。
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecretKeySpec KEY = new SecretKeySpec(
            "mnote.child.list".getBytes(StandardCharsets.UTF_8), "AES");

    /**
     * 文字列を暗号化する。
     *
     * @param plain 平文。null は null のまま返す。
     * @return 乱数のIVと暗号文をつないだもののBase64（1行）
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call means the same plaintext encrypts to different text every
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is IV in bytes 0 to 15, then the ciphertext. For example, a 5-byte
            // plaintext pads to one 16-byte block, giving 32 bytes in total.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // With a fixed transformation, key and IV size, a failure here does not come from the
            // input, so it is rethrown unchecked instead of returned.
            throw new IllegalStateException(e);
        }
    }

    /**
     * encrypt の結果を元に戻す。
     *
     * @param encrypted encrypt の結果
     * @return 平文。null または復号できない場合は null。
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            // Sixteen bytes or fewer cannot hold an IV plus at least one cipher block, so such
            // input is rejected before any decryption.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] body = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(body, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
