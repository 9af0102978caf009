// Stand-in for old JTS's SegmentSnapper: adds a vertex as a node of a segment that passes through the vertex's hot pixel (JTS's HotPixel).
package com.vividsolutions.jts.noding.snapround;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.noding.NodedSegmentString;
import org.locationtech.jts.noding.snapround.HotPixel;

public class SegmentSnapper {

    private final double scaleFactor;

    /** Pixels of side 1: the grid of integer coordinates. */
    public SegmentSnapper() {
        this(1.0);
    }

    /** Pixels of side 1 / scaleFactor, as in a fixed PrecisionModel of that scale. */
    public SegmentSnapper(double scaleFactor) {
        if (scaleFactor <= 0) {
            throw new IllegalArgumentException("scale factor must be positive");
        }
        this.scaleFactor = scaleFactor;
    }

    /**
     * Adds {@code pt} as a node of segment {@code segIndex} of {@code ss} when the segment passes
     * through pt's pixel and pt is not one of its end points. Returns whether a node was added.
     */
    public boolean addSnappedNode(Coordinate pt, NodedSegmentString ss, int segIndex) {
        Coordinate p0 = ss.getCoordinate(segIndex);
        Coordinate p1 = ss.getCoordinate(segIndex + 1);
        if (pt.equals2D(p0) || pt.equals2D(p1)) {
            return false;
        }
        if (!new HotPixel(pt, scaleFactor).intersects(p0, p1)) {
            return false;
        }
        ss.addIntersection(pt, segIndex);
        return true;
    }
}
