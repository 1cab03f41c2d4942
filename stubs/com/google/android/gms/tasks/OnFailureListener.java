// Stand-in for the Google Play services Task API, returned by the sign-in and Play Games stand-ins
// (those services cannot be reached from these machines).
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
