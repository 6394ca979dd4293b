package ch.melravik.android.waypointng.lib;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 as a hex string; the login sends the password only in this form.
 */
public class HmacSHA256Manager {

    /**
     * @param key  the salt (lower-cased mandate and user)
     * @param data the password
     */
    public static String encode(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(Constants.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal(data.getBytes(Constants.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
