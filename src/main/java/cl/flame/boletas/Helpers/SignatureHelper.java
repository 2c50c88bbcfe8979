/*
 * Turns a Base64 PKCS#8 RSA key string into a PrivateKey and signs a string's UTF-8 bytes with
 * SHA1withRSA, returning the signature as Base64. The key from convertStringToPrivateKey feeds
 * signDocument. Because conversion returns null on failure, check the key before signing.
 */
package cl.flame.boletas.Helpers;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignatureHelper {

    public static String signDocument(String xmlString, PrivateKey privateKey) throws Exception {
        Signature privateSignature = Signature.getInstance("SHA1withRSA");
        privateSignature.initSign(privateKey);
        privateSignature.update(xmlString.getBytes("UTF-8"));
        // Base64.DEFAULT wraps long output with line breaks, so the returned signature can contain
        // newlines.
        String frmt = Base64.encodeToString(privateSignature.sign(), Base64.DEFAULT);
        return frmt;
    }

    public static PrivateKey convertStringToPrivateKey(String stringKey){
        PrivateKey privateKey = null;
        try {
            byte[] sigBytes = Base64.decode(stringKey.getBytes(), Base64.DEFAULT);
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(sigBytes);
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            privateKey = keyFact.generatePrivate(privateKeySpec);
        } catch ( java.security.spec.InvalidKeySpecException e ){
            Log.e(Constants.TAG, "InvalidKeySpecException signedDocument : " + e.getMessage());
        } catch ( java.security.NoSuchAlgorithmException e) {
            Log.e(Constants.TAG, "NoSuchAlgorithmException signedDocument : " + e.getMessage());
        } catch ( Exception e){
            Log.e(Constants.TAG, "Exception signedDocument : " + e.getMessage());
        }
        // Null when the string isn't valid Base64 or an RSA PKCS#8 key; the cause is only logged.
        return privateKey;
    }
}
