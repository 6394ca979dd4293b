/*
 * Stand-in for Play services' OnFailureListener (Tasks API).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
