/*
 * Reorders a square dissimilarity matrix for visual assessment of cluster tendency and writes the
 * result as a PNG. The order starts at the row of the largest entry, then repeatedly appends the
 * unplaced point nearest to any placed point, a Prim-style walk. The fast path keeps each point's
 * nearest placed distance in a cache, while the slow path rescans every placed and unplaced pair.
 * run loads or builds the matrix, optionally inverts and rescales it, reorders it, and passes it
 * to ImageExporter.
 */
package com.ca.calabs.vat;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Visual assessment of cluster tendency (VAT): reorders a dissimilarity
 * matrix and exports it as an image.
 */

public class FastVAT
{
	
  private static final boolean debug = false; 
  private static final boolean debug1 = false; 
  private static final String USAGE = "com.ca.vat VAT [-I] [-i infile] [-o outfile]"; 


  /**
   * Returns the permuted matrix together with the order used; entry [x][y] of the result is the
   * input at reorderIdxs[x], reorderIdxs[y]. An empty matrix, or one with empty rows, comes back
   * as is with an empty order.
   */
  public static ReorderInfo vatReorder1(double dissimilarity[][])
  {
  
    if(dissimilarity.length == 0 || dissimilarity[0].length == 0)
      return new ReorderInfo(dissimilarity,new int[0]);
    
            
    // The column count of row 0 is taken as the point count, so the matrix is expected to be
    // square.
    int npoints = dissimilarity[0].length; 
  
    Set<Integer> R = new TreeSet<Integer>(); 
    Set<Integer> U = new TreeSet<Integer>(); 
		
    for (int i = 0; (i < npoints); ++i)
    {
	U.add(new Integer(i)); 
    }

    int[] reorderIdxs = new int[npoints]; 
    // The starting point is the row index of the largest entry; largest scans all pairs, which
    // costs n squared.
    int[] jp = largest(dissimilarity, U, U); 

    reorderIdxs[0] = jp[0]; 

    Integer tmp = new Integer(jp[0]);
    R.add(tmp); 
    U.remove(tmp);
  
    int I = reorderIdxs[0];

    // smallest distance so far from each point to the already ordered ones
	double minDistCache[] = new double[npoints];
	// MAX_VALUE means no distance has been seen yet, so any smaller distance replaces it.
	for (int j = 0; (j < npoints); ++j) {
		minDistCache[j] = Double.MAX_VALUE;
	}

    for (int j = 1; (j < reorderIdxs.length); ++j)
    {
	int i = smallest(dissimilarity, I, U, minDistCache); 
	// smallest gives -1 only when no unplaced point has a cached distance below Double.MAX_VALUE,
	// for example when the entries are infinite or NaN; index 0 is used then.
	if (i < 0) i = 0; 

        reorderIdxs[j] = i;

        I = i;

        tmp = i;
	R.add(tmp); 
	U.remove(tmp);  

    }

    double[][] reorderedDissimilarity = new double[npoints][npoints]; 

    
    // Rows and columns are permuted by the same order, so a symmetric input stays symmetric.
    for (int x = 0; (x < npoints); ++x) 
    {
      for (int y = 0; (y < npoints); ++y) 
      {
        reorderedDissimilarity[x][y] = 
            dissimilarity[reorderIdxs[x]][reorderIdxs[y]]; 
      }
    }

	return new ReorderInfo(reorderedDissimilarity,reorderIdxs);
}

 public static double[][] vatReorder(double dissimilarity[][])
 {   
	 return vatReorder1(dissimilarity).getRDI();  
 }
	

  /* 
   *  Returns the index of I and the index of J 
   *  for the largest distance in the dissimilarity matrix 
   */  
  private static final int[] largest(double dissimilarity[][],  
				     Set<Integer> I, Set<Integer> J)
  {
    // Double.MIN_VALUE is the smallest positive double, so only positive entries can win. On an
    // all-zero matrix, ip and jp stay -1 and are reset to 0, so the walk starts at point 0.
    double max = Double.MIN_VALUE;
    int ip = -1; 
    int jp = -1;

    for (Integer itmp: I)
    {
	int i = itmp.intValue(); 

	for (Integer jtmp: J)
        {
	    int j = jtmp.intValue(); 

	    if (dissimilarity[i][j] > max) {
		max = dissimilarity[i][j]; 
		ip = i; 
		jp = j; 
	    }   
	}
    }  

    if (ip < 0) ip = 0; 
    if (jp < 0) jp = 0; 
 
    return new int []{ip,jp};
  }
  
  private static final int smallest(double dissimilarity[][], int I, Set<Integer> J, double[] minDistCache)
  {
    double min = Double.MAX_VALUE;
    int jp = -1; 

	for (Integer j : J) {
		double dist = dissimilarity[I][j];
		double curDistMin = minDistCache[j];
		if (dist < curDistMin) {
			curDistMin = dist;
			minDistCache[j] = dist;
		}
		if (curDistMin < min) {
			min = curDistMin;
			jp = j;
		}
	}
    return  jp ;
  }


	/**
	 * Builds the order with the same nearest-placed rule but rescans every placed and unplaced
	 * pair at each step, about n cubed work instead of n squared. No empty-matrix guard precedes
	 * dissimilarity[0].
	 */
	public static ReorderInfo slowVatReorder1(double dissimilarity[][]) {
		int npoints = dissimilarity[0].length;

		Set<Integer> R = new TreeSet<Integer>();
		Set<Integer> U = new TreeSet<Integer>();

		for (int i = 0; (i < npoints); ++i) {
			U.add(new Integer(i));
		}

		int[] reorderIdxs = new int[npoints];
		int[] jp = largest(dissimilarity, U, U);

		reorderIdxs[0] = jp[0];

		Integer tmp = new Integer(jp[0]);
		R.add(tmp);
		U.remove(tmp);

		for (int j = 1; (j < reorderIdxs.length); ++j) {
			int[] ij = smallest(dissimilarity, R, U);
			reorderIdxs[j] = ij[1];

			tmp = new Integer(ij[1]);
			R.add(tmp);
			U.remove(tmp);
		}

		double[][] reorderedDissimilarity = new double[npoints][npoints];

		for (int x = 0; (x < npoints); ++x) {
			for (int y = 0; (y < npoints); ++y) {
				reorderedDissimilarity[x][y] = dissimilarity[reorderIdxs[x]][reorderIdxs[y]];
			}
		}

		return new ReorderInfo(reorderedDissimilarity, reorderIdxs);
	}
 
	public static double[][] slowVatReorder(double dissimilarity[][]) {
		return slowVatReorder1(dissimilarity).getRDI();
	}

   
 /**
  * Finds the strict minimum over all pairs; the first pair met in ascending i, then j order wins
  * ties. It returns -1 indices when no entry is below Double.MAX_VALUE.
  */
 private static int[] smallest(double dissimilarity[][],
				     Set<Integer> I, Set<Integer> J)
  {
    double min = Double.MAX_VALUE;
    int ip = -1; 
    int jp = -1;

    for (Integer itmp: I)
    {
	int i = itmp.intValue(); 

	for (Integer jtmp: J)
        {
	    int j = jtmp.intValue(); 

	    if (dissimilarity[i][j] < min) {
		min = dissimilarity[i][j]; 
		ip = i; 
		jp = j; 
	    }   
	}
    }  
 
    return new int []{ip,jp};
  }


  /**
   * Maps each entry v to 1 - v in place; for values in 0 to 1, 0.2 becomes 0.8.
   */
  public static void invert(double[][] ri)
  {
    for (int i = 0; (i < ri.length); ++i) 
    {
      for (int j = 0; (j < ri[i].length); ++j) 
      {
        ri[i][j] = 1.0 - ri[i][j]; 
      }
    }
  }

    /**
     * Works in place. Square roots raise contrast (0.25 becomes 0.5) and squaring lowers it (0.5
     * becomes 0.25); a null matrix is left alone.
     */
    public static void changeContrast(boolean up, double[][] ri)
    {
	if (ri != null)
        {
	    for (int i = 0; (i < ri.length); ++i) 
	    {
		 for (int j = 0; (j < ri[i].length); ++j) 
		 {
		     if (up == true)
		     {
	                 ri[i][j] = Math.sqrt(ri[i][j]); 
                     }
		     else
		     {
	                 ri[i][j] = ri[i][j] * ri[i][j]; 
                     }
		 }
	    }
        }
    } 

  public static void printArray(double[][] ri)
  {
    for (int i = 0; (i < ri.length); ++i) 
    {
      for (int j = 0; (j < ri[i].length); ++j) 
      {
        System.out.print(ri[i][j] + " "); 
      }
      System.out.println();
    }
  }

    public static void run(String[] argv)
        throws IOException
    {   double[][] ri;   
        String outfile = "test.png";        
        String infileName = null; 
        double scalingFactor = 0.; 
        Scaler scaler = null; 
        boolean infileIsRaw = false;   
        boolean slowAlgorithm = false;
        boolean invert = false;
	
        // Options that take a value read the next argument by pre-incrementing i, so a trailing
        // -o, -i, -p or -n with no value throws ArrayIndexOutOfBoundsException. Unknown options
        // are ignored, and -p also marks the input as raw point data.
        for (int i = 0; (i < argv.length); ++i)
        {
          if ("-o".equals(argv[i]))
          {
              outfile = argv[++i]; 
          }
          else if ("-i".equals(argv[i]))
          {
              infileName = argv[++i]; 
          }
          else if ("-p".equals(argv[i]))
	  {
	      infileName = argv[++i]; 
              infileIsRaw = true; 
          }
          else if ("-n".equals(argv[i]))
          {
              scalingFactor = Double.parseDouble(argv[++i]); 
          }
          else if ("-I".equals(argv[i]))
          {
	      invert = true;
          }
          else if ("-s".equals(argv[i]))
          {
              slowAlgorithm = true;
          }
          else if ("-h".equals(argv[i]) || "--help".equals(argv[i]))
          {
              System.err.println(USAGE); 
              System.exit(1); 
          }
        }
	
        if (infileName != null) 
        {
            double[][] dmatrix;

            FileReader fr = 
                new FileReader(infileName);

            // Raw input has one point per CSV line and is turned into a distance matrix. Any other
            // input is read as the matrix itself, column-wise, which for a symmetric matrix gives
            // the same matrix.
            if (infileIsRaw == true)
            {
                dmatrix = EuclidDissimilarity.calcDistMatrix(fr, ",", true);
            }   
            else
            {
		CSVConverter csv = new CSVConverter(",");
                dmatrix = csv.readCSV(fr); 
            }   

            ri = dmatrix; 
            fr.close();
	}
        else
        {
            // Without an input file, a built-in sample of six points in two variables is used,
            // giving a 6 by 6 matrix.
            double[][] data = new double[][] {{ 1.0, 1.0, 1.5, 1.5, 2.0, 2.5},
                                              {1.5, 1.0, 1.0, 2.0, 2.0, 2.0}};

		Scaler sc = new OtsuScaler(1.0);
            EuclidDissimilarity ed = new EuclidDissimilarity(sc);
            double[][] dm = ed.calcDissimMatrix(data); 
        
            ri = dm; 
	}

	
        /* 
	 * Convert the dissimilarity matrix to a similarity matrix whose
	 * entries are 1.0 at most similar and 0.0 at maximum dissimilarity.
	 */
	if (invert) {
		invert(ri);
	}

	
        // A positive -n factor rescales every entry after any inversion; the default 0 leaves
        // values unchanged.
        if ((scalingFactor > 0))
        {
            scaler = new OtsuScaler(scalingFactor); 
            for (int i = 0; (i < ri.length); ++i) 
            {
              for (int j = 0; (j < ri[i].length); ++j) 
              {
                  ri[i][j] = scaler.scale(ri[i][j]);
              }
            }
        }
	
        double[][] sri;
        // -s selects the rescanning reorder in place of the cached one.
        if (slowAlgorithm) {
        	sri = slowVatReorder(ri);
        } else {	
        	sri = vatReorder(ri);
        }
       
        //draw image
	ImageIO.write(ImageExporter.exportMatrix(sri), "png", new File(outfile));
  }
    
    public static void main(String[] argv)
	throws IOException
    {
	run(argv);
    }
}
