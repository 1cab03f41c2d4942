// Stand-in for Google Play services' ApiException: the failure the sign-in and Play Games
// stand-ins report (those services cannot be reached from these machines).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
