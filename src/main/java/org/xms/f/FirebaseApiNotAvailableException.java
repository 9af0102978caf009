package org.xms.f;

/**
 *This class is a template class of FirebaseApiNotAvailableException mapping, and is an API
 *used by the problem class.
 */

public class FirebaseApiNotAvailableException extends FirebaseException{

    private boolean wrapper = true;

    public FirebaseApiNotAvailableException(String message) {
        // Wraps a GMS exception carrying the message.
        super(new com.google.firebase.FirebaseApiNotAvailableException(message), null);
    }

    /**
     * Only the GMS exception is kept; the H-side instance always goes up as null.
     */
    public FirebaseApiNotAvailableException(com.google.firebase.FirebaseApiNotAvailableException gException, Object hInstance) {
        super(gException, null);
    }

    /**
     * Casts the object passed in to FirebaseApiNotAvailableException
     *
     * @param object The object to be cast
     * @return A casted FirebaseApiNotAvailableException
     */
    public static FirebaseApiNotAvailableException dynamicCast(Object object) {
        // Always throws, so this type cannot be cast through this helper.
        throw new RuntimeException("Not Supported");
    }


    /**
     * Determine whether the object can be cast to FirebaseApiNotAvailableException
     *
     * @param object The object to be cast
     * @return Can cast or not
     */
    public static boolean isInstance(Object object) {
        // Always throws rather than returning false.
        throw new RuntimeException("Not Supported");
    }
}
