package nic.mactionsoft_live.utility;

import android.util.Base64;

/** A stored picture as Base64 text for an upload. */
public class EncodeDecodeImage {

    public static String encodeToBase64(byte[] image) {
        return Base64.encodeToString(image, Base64.NO_WRAP);
    }
}
