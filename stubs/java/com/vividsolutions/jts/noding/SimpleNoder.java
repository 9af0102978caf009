// Stand-in for old JTS's SimpleNoder: tests every pair of segments with JTS's SimpleNoder and the set SegmentIntersector.
package com.vividsolutions.jts.noding;

import java.util.Collection;

public class SimpleNoder extends Noder {

    @Override
    public Collection node(Collection segStrings) {
        if (segInt == null) {
            throw new IllegalStateException("no SegmentIntersector set");
        }
        org.locationtech.jts.noding.SimpleNoder noder = new org.locationtech.jts.noding.SimpleNoder();
        noder.setSegmentIntersector(segInt);
        noder.computeNodes(segStrings);
        return noder.getNodedSubstrings();
    }
}
