/*
 * Stand-in for com.google.android.gms.auth.GooglePlayServicesAvailabilityException (Google
 * sign-in, served by no package registry): the sign-in services are missing or out of date.
 * GooglePlayServicesAvailabilityIOException from google-api-client-android calls
 * getConnectionStatusCode(). The local sign-in stand-in never throws it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
