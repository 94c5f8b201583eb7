package com.ca.calabs.vat;

import java.io.Serializable;

/**
 * This class contains information about the results of a VAT
 * algorithm run.
 *
 */

public class ReorderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both arrays are kept and returned by reference, so changes made through the getters show up
     * here.
     */
    private double[][] rdi;
    private int[] indices;

    /**
     * Constructor
     * @param rdi the reordered matrix
     * @param indices a list of indices from the original
     * matrix in the order they occurred in the reordering
     */
    public ReorderInfo(double[][] rdi, int[] indices){
        this.rdi = rdi;
        this.indices = indices;
    }

    public double[][] getRDI(){ return rdi; }
    public int[] getIndices(){ return indices; }

}
