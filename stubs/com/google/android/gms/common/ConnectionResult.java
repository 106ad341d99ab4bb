/*
 * Stand-in for Google Play services (see GoogleApiClient): the in-process link never fails, so no
 * ConnectionResult is made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
