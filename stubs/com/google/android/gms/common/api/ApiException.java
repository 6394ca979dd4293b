/*
 * Stand-in for Play services' ApiException: the failure of a Task, carrying a status code
 * (for geofencing one of GeofenceStatusCodes).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": Play services call failed");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
