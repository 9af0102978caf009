package org.xms.f;

/**
 * Maps com.google.firebase.FirebaseException: the GMS exception it wraps, if any, is its cause;
 * the H-side object has no counterpart here.
 */
public class FirebaseException extends Exception {

    public FirebaseException(com.google.firebase.FirebaseException gException, Object hInstance) {
        super(gException == null ? null : gException.getMessage(), gException);
    }
}
