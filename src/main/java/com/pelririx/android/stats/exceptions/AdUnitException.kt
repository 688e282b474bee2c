package com.pelririx.android.stats.exceptions

/**
 * Raised for an empty ad unit; the ad event calls log it and still send the event.
 */
class AdUnitException(message: String) : Exception(message)
