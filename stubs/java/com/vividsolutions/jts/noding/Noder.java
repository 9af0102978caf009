// Stand-in for old JTS's Noder: base of the noders, which work on JTS (org.locationtech) NodedSegmentStrings.
package com.vividsolutions.jts.noding;

import org.locationtech.jts.noding.NodedSegmentString;

import java.util.Collection;
import java.util.List;

public abstract class Noder {

    protected SegmentIntersector segInt;

    public void setSegmentIntersector(SegmentIntersector segInt) {
        this.segInt = segInt;
    }

    /** Nodes the NodedSegmentStrings and returns them split at their nodes. */
    public abstract Collection node(Collection segStrings);

    /** Splits each NodedSegmentString at the nodes added to it so far. */
    public static List getNodedEdges(Collection segStrings) {
        return NodedSegmentString.getNodedSubstrings(segStrings);
    }
}
