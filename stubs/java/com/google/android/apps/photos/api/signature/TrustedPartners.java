// Stand-in for TrustedPartners of the Google Photos partner (OEM) API, which is not served.
// It does real local work only: it asks the PackageManager for the signing certificates of the
// calling package and accepts the caller when the SHA-1 digest of one of them (hex, upper or
// lower case, colons allowed) is in the trusted set it was given. It sends nothing anywhere.
package com.google.android.apps.photos.api.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TrustedPartners {

    private final Context context;
    private final Set<String> trustedCertificates = new HashSet<>();

    public TrustedPartners(Context context, Set<String> trustedCertificates) {
        this.context = context;
        for (String certificate : trustedCertificates) {
            this.trustedCertificates.add(normalize(certificate));
        }
    }

    public boolean isTrustedApplication(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (Signature signature : info.signatures) {
                if (trustedCertificates.contains(toHex(digest.digest(signature.toByteArray())))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return false;
        }
        return false;
    }

    private static String normalize(String certificate) {
        return certificate.replace(":", "").trim().toUpperCase(Locale.ROOT);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.ROOT, "%02X", b));
        }
        return builder.toString();
    }
}
