/*
 * Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (Google sign-in, served by
 * no package registry): a sign-in failure the user can resolve through the intent it carries.
 * UserRecoverableAuthIOException.getIntent() from google-api-client-android calls getIntent().
 * The local sign-in stand-in never throws it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The intent that lets the user resolve the failure, or null. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
