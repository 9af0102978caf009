package org.xms.g.maps;

import org.xms.g.utils.XObject;

/** A camera move, held as the GMS or HMS update. */
public final class CameraUpdate extends XObject {

    public CameraUpdate(Object gInstance, Object hInstance) {
        super(gInstance, hInstance);
    }
}
