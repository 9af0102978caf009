package org.xms.g.maps.model;

import org.xms.g.utils.XObject;

/** An icon for a marker, held as the GMS or HMS descriptor. */
public final class BitmapDescriptor extends XObject {

    public BitmapDescriptor(Object gInstance, Object hInstance) {
        super(gInstance, hInstance);
    }
}
