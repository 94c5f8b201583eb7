/*
 * Orders a square dissimilarity matrix so that similar items sit next to each other, then renders
 * the result as a PNG image for visual cluster assessment. vatReorder builds the order greedily.
 * It starts from an item in the most dissimilar pair, then keeps appending the unplaced item that
 * is closest to any placed item, much like growing a minimum spanning tree. run reads or builds
 * the matrix, optionally rescales it, reorders it and writes the image.
 */
package com.ca.calabs.vat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Implementation of the VAT (Visual Assessment of cluster
 * Tendency) algorithm. <p>
 */
public class VAT {

    private static final boolean debug = false;

    private static final String USAGE =
        "com.ca.calabs.vat VAT [-i infile] [-o outfile]";

    /**
     * @param d A dissimilarity matrix for which a reordered
     *          version is to be found.
     *
     */
    public static double[][] vatReorder(double[][] d){
        // The column count of row 0 is taken as the size, so the matrix is expected to be square.
        int n = d[0].length;

        Set<Integer> out = new TreeSet<Integer>();
        Set<Integer> in = new TreeSet<Integer>();

        for(int i = 0; i < n; i++){ in.add(new Integer(i)); }

        int[] perm = new int[n];   // permutation of indices

        // The starting item is the row of the largest entry; ties keep the first pair found, and
        // since TreeSet iterates in ascending order, the lowest row and then the lowest column
        // wins.
        int[] index = largest(d, in, in);
        int p = index[0];
        
        perm[0] = p;
        Integer pi = new Integer(p);
        out.add(pi);
        in.remove(pi);

        for(int i = 1; i < n; i++){

            // Example with d = {{0,5,2},{5,0,4},{2,4,0}}: the start is 0 (pair 0,1 holds 5). The
            // nearest item to {0} is 2 (distance 2). The nearest to {0,2} is 1 (distance 4, via
            // 2). So perm is 0,2,1.
            index = smallest(d, out, in);
            int q = index[1];
            perm[i] = q;
            Integer qi = new Integer(q);
            out.add(qi);
            in.remove(qi);

        }

        double[][] ret = new double[n][n];

        for(int i = 0; i < n; i++){
            for(int j = 0; j < n; j++){
                // Rows and columns are permuted alike, so diagonal entries stay on the diagonal.
                ret[i][j]= d[perm[i]][perm[j]];
            }
        }

        return ret;

    }

    private static int[] largest(double[][] md, Set<Integer> s1, Set<Integer> s2){

        double max = Double.NEGATIVE_INFINITY;
        int indX = -1;
        int indY = -1;

        for(Integer i : s1){
            for(Integer j : s2){
                if(md[i][j] > max) {
                    max = md[i][j];
                    indX = i;
                    indY = j;
                }
            }
        }

        int[] ret = new int[2];
        ret[0] = indX;
        ret[1] = indY;

        return ret;

    }

    private static int[] smallest(double[][] md, Set<Integer> s1, Set<Integer> s2){

        double min = Double.MAX_VALUE;
        int indX = -1;
        int indY = -1;

        for(Integer i : s1){
            for(Integer j : s2){
                if(md[i][j] < min) {
                    min = md[i][j];
                    indX = i;
                    indY = j;
                }
            }
        }

        int[] ret = new int[2];
        ret[0] = indX;
        ret[1] = indY;

        return ret;

    }

    public static void run(String[] args) throws IOException {

        String outfile = "test.png";
        String infile = null;
        double scale = 0.0;

        // Each flag consumes the argument that follows it; unrecognised arguments are skipped.
        for(int i = 0; i < args.length; i++){

            if(args[i].equals("-o")){
                outfile = args[++i];
            }
            else if(args[i].equals("-i")){
                infile = args[++i];
            }
            else if(args[i].equals("-n")){

                scale = Double.parseDouble(args[++i]);

            }
            else if(args[i].equals("-h") || args[i].equals("--help")){

                // Help prints the usage text to standard error and exits with status 1.
                System.err.println(USAGE);
                System.exit(1);

            }

        }

        double[][] dissim;

        if(infile != null){ // read input file

            FileReader fr = new FileReader(infile);
            CSVConverter csvcn = new CSVConverter(",");
            dissim = csvcn.readCSV(fr);

        }
        else{ // no input file specified; use default

            // Without -i, a small built-in data set of two rows of six values is turned into a
            // dissimilarity matrix.
            Scaler otsu = new OtsuScaler(1.0);
            EuclidDissimilarity id = new EuclidDissimilarity(otsu);
            dissim = id.calcDissimMatrix(
                                         new double[][]{
                                             {1,1,1.5, 1.5,2,2.5},
                                             {1.5,1,1, 2,2,2},
                                         });

        }

        // The -n value is applied only when it is positive, so the default 0.0 leaves values
        // unchanged; otherwise every cell is replaced in place by an OtsuScaler built with that
        // number.
        if(scale > 0.0){

            Scaler s = new OtsuScaler(scale);
            for(int i = 0; i < dissim.length; i++){
                for(int j = 0; j < dissim[i].length; j++){
                    dissim[i][j] = s.scale(dissim[i][j]);
                }
            }

        }

        BufferedImage img = ImageExporter.exportMatrix(vatReorder(dissim));

        ImageIO.write(img, "png", new File(outfile));

    }

    public static void printArray(int[] ia){

        for(int i = 0; i < ia.length; i++){
            System.out.print(ia[i] + " ");
        }
        System.out.println();

    }

    public static void printArray(double[][] da){

        for(int i = 0; i < da.length; i++){
            for(int j = 0; j < da[i].length; j++){
                // Prints each cell with two decimals, one matrix row per line.
                System.out.printf("%.2f ", da[i][j]);
            }
            System.out.println();
        }

    }


}
