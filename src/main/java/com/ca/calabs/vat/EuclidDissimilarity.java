/*
 * Builds symmetric matrices of pairwise Euclidean distances between points stored column-wise, one
 * row per variable, optionally passing each distance through a Scaler. The static helpers read
 * such data as CSV and compute the matrix with an OtsuScaler. calcDistMatrix returns the result,
 * and main writes it to standard output as CSV.
 */
package com.ca.calabs.vat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Euclidean distances between data sets. 
 */
public
class EuclidDissimilarity
{
    Scaler scaler = null; 

    public EuclidDissimilarity()
    {
    }
    
    public EuclidDissimilarity(Scaler scaler)
    {
	this.scaler = scaler; 
    }

    /** 
     * Calculates a matrix of euclidean distances from an array of 
     * data points 
     *
     * @param data a double array of the form double[numvariables][numpoints]
     */
    public double [][] calcDissimMatrix(double data[][])
    {
	// Points are columns, so data[0].length is the point count; two variables by six points give a
	// 6 by 6 result. An empty outer array makes data[0] throw.
	int ndata = data[0].length; 
	int nvars = data.length; 

	double dist[][] = new double[ndata][ndata]; 

	for (int i = 0; (i < ndata); ++i)
	{	    
	    dist[i][i] = 0.0; 
	    
	    // Only the lower triangle is computed and each value is mirrored into the upper one, so
	    // each pair is measured once.
	    for (int j = 0; (j < i); ++j)
	    {
		double sqsum = 0.0; 

		for (int k = 0; (k < nvars); ++k)
		{
		    double s = data[k][i] - data[k][j]; 

		    sqsum += s * s;
		}

		double d=Math.sqrt(sqsum);
		// Only off-diagonal entries are scaled; the diagonal stays 0 whatever the scaler does.
		if(this.scaler != null){
			d = this.scaler.scale(d);
		}
		dist[i][j]=d;
		dist[j][i]=d;
	    }    
	}

	return dist; 	
    }

    
    
    public static double[][] calcDistMatrix(Reader r, String delim, 
	    boolean disc) throws IOException
    {
	// The scale is fixed at 1.0 here, while main takes it from the command line.
	final double scale = 1.0; 

	CSVConverter csv = new CSVConverter(delim);
	double[][] data = csv.readCSV(r); 
        EuclidDissimilarity ed = new EuclidDissimilarity(new OtsuScaler(scale));
	double[][] rd = ed.calcDissimMatrix(data); 

	return rd; 
    }

    public static void main(String[] argv)
	throws IOException
    {
	String delim = ","; 
	double scale = 1.0; 

	// A single argument sets the scaler's factor; any other argument count keeps 1.0.
	if (argv.length == 1) 
        {
	  scale = Double.parseDouble(argv[0]); 
	}

	InputStreamReader isr = 
            new InputStreamReader(System.in);
	CSVConverter csv = new CSVConverter(delim);
	double[][] data = csv.readCSV(isr);
        EuclidDissimilarity ed = new EuclidDissimilarity(new OtsuScaler(scale));
	double[][] rd = ed.calcDissimMatrix(data); 
 
	Writer wr = 
            new OutputStreamWriter(System.out);
	// writeCSV prints columns as lines, and since the matrix is symmetric the output matches the
	// matrix.
	csv.writeCSV(wr, rd); 
	wr.close();
    }
       
}
