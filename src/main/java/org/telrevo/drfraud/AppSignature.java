/*
 * Computes the SHA-1 fingerprint of the app's own first signing certificate as uppercase hex pairs
 * joined by colons, and returns an empty string when there is no signature or the lookup or digest
 * fails.
 */
package org.telrevo.drfraud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppSignature {
    public static String GetThumbPrint(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte but the first, so bytes 0x0A and 0xFF give 0A:FF,
                // and a 20-byte digest gives 59 characters.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
