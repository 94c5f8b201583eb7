package com.ca.calabs.vat;

/**
 * An interface for any scaling technique.
 *
 */

public interface Scaler {

    /**
     * Scales the input.
     * @param in the input number
     * @return the scaled result
     */
    public double scale(double in);

}
