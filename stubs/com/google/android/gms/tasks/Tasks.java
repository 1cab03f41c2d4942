// Stand-in for the Google Play services Task API, returned by the sign-in and Play Games stand-ins
// (those services cannot be reached from these machines).
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    /**
     * Accepts null e; Play services throws.
     */
    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<TResult>(null, e);
    }
}
