/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthException (Google sign-in, served by no
 * package registry). GoogleAccountCredential from google-api-client-android catches it and wraps it
 * in GoogleAuthIOException; this class is only the checked exception type, nothing more.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
