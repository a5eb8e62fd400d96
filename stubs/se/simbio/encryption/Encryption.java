/*
 * Stand-in for se.simbio.encryption:library, which no registry here serves. It has only what
 * FileUtil calls: AES/CBC with a key derived from the key and salt by PBKDF2, Base64 text out.
 */
package se.simbio.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private Encryption(SecretKeySpec key, IvParameterSpec iv) {
        this.key = key;
        this.iv = iv;
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        try {
            PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1000, 256);
            byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new Encryption(new SecretKeySpec(derived, "AES"), new IvParameterSpec(iv));
        } catch (Exception e) {
            return null;
        }
    }

    public String encryptOrNull(String data) {
        try {
            // This stub encodes with the basic java.util.Base64 encoder, which never inserts line
            // breaks, while the library encodes with Android's Base64.DEFAULT, which wraps long
            // output, and that wrapped text would make decryptOrNull here return null.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }
}
