/*
 * Encrypts text with an RSA public key given as Base64 X.509 data: loadPublicKey decodes the key
 * and builds it through KeyFactory, and encrypt applies PKCS#1 v1.5 padding and returns the
 * ciphertext as Base64.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.text.TextHelper;

public abstract class RsaUtils {
    public static String encrypt(String str, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is made on each call; with RSA, ECB just names single-block use.
        Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(publicKey));
        // Uses the platform default charset; PKCS#1 padding caps input at the key's byte length
        // minus 11, e.g. 245 bytes for a 2048-bit key, and longer input throws
        // IllegalBlockSizeException.
        byte[] cipherText = encryptCipher.doFinal(str.getBytes());
        return TextHelper.encodeBase64Bytes(cipherText);
    }

    public static PublicKey loadPublicKey(String publicKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }
}
