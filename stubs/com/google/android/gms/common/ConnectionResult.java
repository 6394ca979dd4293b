/*
 * Stand-in for Play services' ConnectionResult: the outcome of a failed GoogleApiClient connection.
 * The stand-in client always connects, so none is ever made; the app only names the type.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
