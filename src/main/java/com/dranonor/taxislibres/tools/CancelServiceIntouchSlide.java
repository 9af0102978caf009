/*
 * A single-method callback contract; implementers supply what cancelServiceByUser does.
 */
package com.dranonor.taxislibres.tools;

public interface CancelServiceIntouchSlide {

    void cancelServiceByUser();
}
