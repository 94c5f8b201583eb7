package com.ca.calabs.vat;

import java.io.Serializable;

/**
 * This class holds a dissimilarity matrix together with the
 * descriptions that label its rows and columns.
 *
 */

public class MatrixInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both arrays are kept and returned by reference.
     */
    private double[][] matrix;
    private MetaDesc<?>[] descs;

    /**
     * Constructor
     * @param matrix the dissimilarity matrix
     * @param descs descs[i] labels row and column i, or null
     */
    public MatrixInfo(double[][] matrix, MetaDesc<?>[] descs){
        this.matrix = matrix;
        this.descs = descs;
    }

    public double[][] getMatrix(){ return matrix; }
    public MetaDesc<?>[] getDescs(){ return descs; }

}
