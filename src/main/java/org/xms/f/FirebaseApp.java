package org.xms.f;

import org.xms.g.utils.GlobalEnvSetting;
import org.xms.g.utils.XObject;

/**
 *This class is a template class of FirebaseApp mapping, and is an API
 *used by the problem class.
 */

public class FirebaseApp extends XObject {

    private boolean wrapper = true;

    public FirebaseApp(com.google.firebase.FirebaseApp firebaseApp, Object hInstance) {
        // The GMS app goes to the base class; the H-side instance is set separately afterwards.
        super(firebaseApp, null);
        this.setHInstance(hInstance);
        wrapper = true;
    }

    /**
     * Casts the object passed in to FirebaseApp
     *
     * @param object The object to be cast
     * @return A casted FirebaseApp
     */
    public static FirebaseApp dynamicCast(Object object) {
        // Plain cast: null passes through as null, and any non-FirebaseApp throws
        // ClassCastException.
        return (FirebaseApp) object;
    }

    /**
     * Determine whether the object can be cast to FirebaseApp
     *
     * @param object The object to be cast
     * @return Can cast or not
     */
    public static boolean isInstance(Object object) {
        boolean result;
        // Null and anything that is not an XObject are never instances.
        if (!(object instanceof XObject)) {
            result = false;
        } else if (GlobalEnvSetting.isHms()) {
            // Decided by the wrapped HMS object, which has no type of its own here.
            result = ((XObject)object).getHInstance() != null;
        } else {
            // Decided by the type of the wrapped GMS object, not of the wrapper.
            result = ((XObject)object).getGInstance() instanceof com.google.firebase.FirebaseApp;
        }

        return result;
    }
}
