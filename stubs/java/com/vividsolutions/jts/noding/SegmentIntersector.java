// Stand-in for old JTS's SegmentIntersector: adds the intersections of segment pairs as nodes through JTS's IntersectionAdder and counts them.
package com.vividsolutions.jts.noding;

import com.vividsolutions.jts.algorithm.LineIntersector;

import org.locationtech.jts.noding.IntersectionAdder;
import org.locationtech.jts.noding.SegmentString;

public class SegmentIntersector implements org.locationtech.jts.noding.SegmentIntersector {

    public int numIntersections;
    public int numInteriorIntersections;
    public int numProperIntersections;
    public int numTests;

    private final IntersectionAdder adder;

    public SegmentIntersector(LineIntersector li) {
        this.adder = new IntersectionAdder(li.getTarget());
    }

    /** Strings must be NodedSegmentStrings; the intersection points are added to both as nodes. */
    @Override
    public void processIntersections(SegmentString e0, int segIndex0, SegmentString e1, int segIndex1) {
        adder.processIntersections(e0, segIndex0, e1, segIndex1);
        numIntersections = adder.numIntersections;
        numInteriorIntersections = adder.numInteriorIntersections;
        numProperIntersections = adder.numProperIntersections;
        numTests = adder.numTests;
    }

    @Override
    public boolean isDone() {
        return false;
    }
}
