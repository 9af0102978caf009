// Stand-in for old JTS's LineIntersector: carries a JTS (org.locationtech) line intersector, which does the work.
package com.vividsolutions.jts.algorithm;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.PrecisionModel;

public class LineIntersector {

    private final org.locationtech.jts.algorithm.LineIntersector target;

    /** A robust intersector that keeps intersection points exact (floating precision). */
    public LineIntersector() {
        this(new RobustLineIntersector());
    }

    public LineIntersector(org.locationtech.jts.algorithm.LineIntersector target) {
        this.target = target;
    }

    /** Rounds computed intersection points to this precision model, e.g. the snap-rounding grid. */
    public void setPrecisionModel(PrecisionModel precisionModel) {
        target.setPrecisionModel(precisionModel);
    }

    public org.locationtech.jts.algorithm.LineIntersector getTarget() {
        return target;
    }
}
