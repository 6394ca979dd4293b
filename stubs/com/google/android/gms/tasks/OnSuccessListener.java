/*
 * Stand-in for Play services' OnSuccessListener (Tasks API).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
