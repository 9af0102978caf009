// Stand-in for old JTS's SimpleSegmentStringsSnapper: snaps every vertex to every segment it lies near, by testing all pairs.
package com.vividsolutions.jts.noding.snapround;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.noding.NodedSegmentString;

import java.util.Collection;

public class SimpleSegmentStringsSnapper {

    private int numSnaps;

    public int getNumSnaps() {
        return numSnaps;
    }

    /**
     * Snaps the vertices of each NodedSegmentString to the segments of the others, and to its own
     * segments too when {@code testAllSegments}; the snaps are added as nodes.
     */
    public void computeNodes(Collection edges, SegmentSnapper snapper, boolean testAllSegments) {
        numSnaps = 0;
        for (Object vertexSource : edges) {
            for (Object segmentSource : edges) {
                if (testAllSegments || vertexSource != segmentSource) {
                    computeSnaps((NodedSegmentString) vertexSource, (NodedSegmentString) segmentSource, snapper);
                }
            }
        }
    }

    private void computeSnaps(NodedSegmentString vertexSource, NodedSegmentString segmentSource,
            SegmentSnapper snapper) {
        Coordinate[] vertices = vertexSource.getCoordinates();
        for (Coordinate vertex : vertices) {
            for (int segIndex = 0; segIndex < segmentSource.size() - 1; segIndex++) {
                if (snapper.addSnappedNode(vertex, segmentSource, segIndex)) {
                    numSnaps++;
                }
            }
        }
    }
}
