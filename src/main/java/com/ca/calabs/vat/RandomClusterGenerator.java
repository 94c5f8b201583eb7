package com.ca.calabs.vat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Random;
import java.util.Vector;

/**
 * A very simple random cluster generator, used for testing
 */
public class RandomClusterGenerator {

    /**
     * Generates a series of points according to clusters in
     * the input.<p>
     *
     * @param clusters the clusters definitions.
     * @return the randomly generated points
     */
    Point[] genClusters(Cluster[] clusters){

        // Points are appended cluster by cluster in input order, each cluster's npts points
        // together, so the result length is the sum of all npts.
        Vector<Point> pts = new Vector<Point>();
        Random r = new Random();

        for(int i = 0; i < clusters.length; i++){

            double x0 = clusters[i].centrex;
            double y0 = clusters[i].centrey;
            double choff = clusters[i].radius;

            for(int j = 0; j < clusters[i].npts; j++){

                /* use (0,1) gaussian distribution to give this
                 * distance from center
                 */
                double mult = r.nextGaussian();

                // convert chosen dist. from center to offset
                double dist = Math.abs(mult) * choff;

                // direction nicely distributed over full circle
                double angle=2*Math.PI*Math.random();
                // The distance is the absolute value of a standard Gaussian times the radius, so
                // about 68% of a cluster's points fall within one radius of its centre.
                double x = x0 + dist *Math.cos(angle);
                double y = y0 + dist *Math.sin(angle);
                Point p = new Point(x, y);

                pts.add(p);

            }
        }

        return pts.toArray(new Point[pts.size()]);

    }

    /**
     * Converts an input array into a set of clusters.<p>
     *
     * Each array column contains the x- and -y coords of the
     * clusters's center, the radius and its number of points.<p>
     *
     * @param ar array of clusters
     * @return a Cluster[] from an array
     */
    static Cluster[] clustersFromArray(double[][] ar){

        // Input is column-oriented: row 0 holds x, row 1 y, row 2 radius and row 3 point count.
        // The cluster count comes from row 0, so the other rows must be at least as long.
        Cluster[] cl = new Cluster[ar[0].length];

        for(int i = 0; i < ar[0].length; i++){
            // The count is truncated by the cast, e.g. 12.9 gives 12 points.
            cl[i] = new Cluster(ar[0][i], ar[1][i], ar[2][i], (int)ar[3][i]);
        }

        return cl;
    }

    /**
     * Converts a Point array into a two-dimensional array
     * representing a 2xN matrix of numbers. <p>
     */
    static double[][] pointsTo2DArray(Point[] points){

        // Same layout as the input: row 0 holds x values and row 1 y values, one column per point.
        double[][] ret = new double[2][points.length];

        for(int i = 0; i < points.length; i++){

            ret[0][i] = points[i].x;
            ret[1][i] = points[i].y;

        }

        return ret;

    }

    /**
     * Reads cluster definitions as CSV from stdin and writes generated points as CSV to stdout.
     */
    public static void main(String[] args) throws IOException{

        InputStreamReader input = new InputStreamReader(System.in);
        CSVConverter csvcn = new CSVConverter();

        double[][] data;
        data = csvcn.readCSV(input);

        Cluster[] cl = clustersFromArray(data);

        double[][] out = pointsTo2DArray(new RandomClusterGenerator().genClusters(cl));

        Writer output = new OutputStreamWriter(System.out);
        new CSVConverter(",").writeCSV(output, out);
        output.close();

    }
}
