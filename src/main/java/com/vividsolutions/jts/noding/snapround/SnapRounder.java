/*
 * Nodes a collection of segment strings by alternating full intersection noding with snap rounding
 * until a noding pass finds no interior intersections, then checks the result with NodingValidator
 * before returning it. The line intersector set through setLineIntersector is handed to a fresh
 * SegmentIntersector on every pass, so it must be set before node is called.
 */
package com.vividsolutions.jts.noding.snapround;

import com.vividsolutions.jts.algorithm.LineIntersector;
import com.vividsolutions.jts.noding.Noder;
import com.vividsolutions.jts.noding.NodingValidator;
import com.vividsolutions.jts.noding.SegmentIntersector;
import com.vividsolutions.jts.noding.SimpleNoder;

import java.util.Collection;
import java.util.List;

/**
 * Nodes a set of segment strings using Snap Rounding.
 * Uses simple iteration to compute intersections.
 */
public class SnapRounder
{
  protected LineIntersector li;

  public void setLineIntersector(LineIntersector li)
  {
    this.li = li;
  }

  public Collection node(Collection segStrings)
  {
    Collection nodedStrings = fullyIntersectSegments(segStrings, li);

    NodingValidator nv = new NodingValidator(nodedStrings);
    nv.checkValid();

    return nodedStrings;
  }

    private Collection fullyIntersectSegments(Collection segStrings, LineIntersector li) {

        // Each pass nodes the current strings and then snaps the result; a pass with no interior
        // intersections returns its noded strings, while any other pass feeds the snapped strings
        // into the next pass.
        while (true) {

            SegmentIntersector intersector = new SegmentIntersector(li);
            Noder noder = new SimpleNoder();
            noder.setSegmentIntersector(intersector);
            Collection nodedStrings = noder.node(segStrings);
            List nodedSnaps = computeSnaps(nodedStrings);

            System.out.println("interior ints = "+intersector.numInteriorIntersections);

            if (intersector.numInteriorIntersections <= 0)
                return nodedStrings;

            segStrings = nodedSnaps;
        }
    }

    private List computeSnaps(Collection segStrings) {

        // Snapping repeats over the freshly noded edges until a pass makes zero snaps.
        while (true) {

            SimpleSegmentStringsSnapper snapSegs = new SimpleSegmentStringsSnapper();
            SegmentSnapper snapper = new SegmentSnapper();
            snapSegs.computeNodes(segStrings, snapper, true);
            int snapCount = snapSegs.getNumSnaps();

            // get the new segStrings as a list so they can be snapped again
            List nodedStrings = Noder.getNodedEdges(segStrings);
            if (snapCount <= 0)
                return nodedStrings;

            segStrings = nodedStrings;
        }
    }
}
