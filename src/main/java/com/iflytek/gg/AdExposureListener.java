/*
 * Marker interface with no methods; AdFrameLayout stores an instance of it.
 */
package com.iflytek.gg;

public interface AdExposureListener {
}
