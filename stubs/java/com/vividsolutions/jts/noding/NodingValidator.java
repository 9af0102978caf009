// Stand-in for old JTS's NodingValidator: checks through JTS's NodingValidator that noded strings meet only at their end points.
package com.vividsolutions.jts.noding;

import java.util.Collection;

public class NodingValidator {

    private final org.locationtech.jts.noding.NodingValidator target;

    public NodingValidator(Collection segStrings) {
        this.target = new org.locationtech.jts.noding.NodingValidator(segStrings);
    }

    /** Throws a RuntimeException naming the first fault found. */
    public void checkValid() {
        target.checkValid();
    }
}
