/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google sign-in, served by no package
 * registry), with the two static methods GoogleAccountCredential from google-api-client-android
 * 2.7.2 calls. Sign-in is not rebuilt: getToken makes a token locally from the account name,
 * "local-token-" + accountName, which the local Drive replacement accepts; clearToken does nothing.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    /** Every token handed out starts with this, followed by the account name. */
    public static final String LOCAL_TOKEN_PREFIX = "local-token-";

    private GoogleAuthUtil() {
    }

    /**
     * Returns "local-token-" + accountName for any scope; no account name is a GoogleAuthException.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("no account name given");
        }
        return LOCAL_TOKEN_PREFIX + accountName;
    }

    /** Local tokens are never cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException {
    }
}
