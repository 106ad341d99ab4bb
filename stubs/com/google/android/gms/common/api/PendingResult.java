/*
 * Stand-in for Google Play services (see GoogleApiClient).
 */
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
