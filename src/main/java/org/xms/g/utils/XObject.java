package org.xms.g.utils;

/**
 * Base of the wrappers that hold either the GMS or the HMS object of one API, whichever family
 * the device runs.
 */
public class XObject {

    private Object gInstance;
    private Object hInstance;

    public XObject(Object gInstance, Object hInstance) {
        this.gInstance = gInstance;
        this.hInstance = hInstance;
    }

    public Object getGInstance() {
        return gInstance;
    }

    public void setGInstance(Object gInstance) {
        this.gInstance = gInstance;
    }

    public Object getHInstance() {
        return hInstance;
    }

    public void setHInstance(Object hInstance) {
        this.hInstance = hInstance;
    }

    /** Whether this wraps the same underlying object as the one given (itself wrapped or not). */
    public boolean isSameAs(Object other) {
        Object mine = GlobalEnvSetting.isHms() ? hInstance : gInstance;
        if (other instanceof XObject) {
            other = GlobalEnvSetting.isHms() ? ((XObject) other).hInstance : ((XObject) other).gInstance;
        }
        return mine == other;
    }
}
