package co.com.Caltavo.M3u8Player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Tachfir ("encryption"): opens the licence key that a_Key holds. */
public class Tachfir {

  /**
   * Decrypts text, Base64 of a 12-byte IV followed by the AES-GCM cipher text and its tag,
   * with the AES-256 key that is the SHA-256 of key. Throws when text cannot be decrypted.
   */
  public static String Decrypt(String text, String key) throws Exception {
    // Throws IllegalArgumentException when text is not Base64.
    byte[] data = Base64.getDecoder().decode(text);
    // SHA-256 always gives 32 bytes, so a key of any length becomes an AES-256 key.
    byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // The first 12 bytes are the IV, and the tag is 128 bits.
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
        new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
    // A wrong key or altered data throws AEADBadTagException here rather than returning wrong
    // text.
    byte[] plain = cipher.doFinal(data, 12, data.length - 12);
    return plain.length == 0 ? "" : new String(plain, StandardCharsets.UTF_8);
  }
}
