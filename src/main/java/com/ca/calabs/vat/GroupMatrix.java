package com.ca.calabs.vat;

import java.awt.Color;

/**
 * This class holds, for each pair of descriptors, the groups that
 * both belong to, and draws a dissimilarity matrix coloured by them.
 *
 */

public class GroupMatrix {

    private static final Color[] PALETTE = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
        Color.MAGENTA, Color.CYAN, Color.ORANGE, Color.PINK };

    /**
     * shared[i][j] is the bitfield of groups that both i and j belong to.
     */
    private int[][] shared;
    private Color[] colours = getNColours(GroupMembership.MAX_GROUPS);

    public GroupMatrix(int n){
        shared = new int[n][n];
    }

    public void calcGroups(GroupMembership igm, GroupMembership jgm, int i, int j){
        shared[i][j] = igm.intersectionI(jgm);
        shared[j][i] = shared[i][j];
    }

    /**
     * @param colours colour k is used for group bit k
     */
    public void setColourOrder(Color[] colours){ this.colours = colours; }

    /**
     * Draws the matrix: a pair sharing no group is grey by its dissimilarity,
     * a pair sharing groups takes the colour of the lowest one, fading to
     * white as the dissimilarity grows.
     * @return the red, green and blue sample planes, row by row
     */
    public int[][] calculateImage(double[][] d){
        int w = d[0].length;
        int h = d.length;
        int[][] out = new int[3][w*h];
        for (int y=0;y<h;y++) {
            for (int x=0;x<w;x++) {
                int g = shared[y][x];
                int[] rgb;
                if (g == 0) {
                    int v = (int) (0.5+255.0*d[y][x]);
                    rgb = new int[] { v, v, v };
                } else {
                    Color col = colours[Integer.numberOfTrailingZeros(g)];
                    rgb = new int[] { col.getRed(), col.getGreen(), col.getBlue() };
                    for (int c=0;c<3;c++)
                        rgb[c] = (int) (0.5 + rgb[c] + (255 - rgb[c]) * d[y][x]);
                }
                for (int c=0;c<3;c++)
                    out[c][y*w+x] = rgb[c];
            }
        }
        return out;
    }

    /**
     * @param n number of colours wanted, at most GroupMembership.MAX_GROUPS
     * @return n distinct colours
     */
    public static Color[] getNColours(int n){
        Color[] out = new Color[n];
        System.arraycopy(PALETTE, 0, out, 0, n);
        return out;
    }

}
