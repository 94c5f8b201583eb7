/*
 * Converts a matrix into an 8-bit grey image whose width is the row count and whose height is the
 * first row's length.
 */
package com.ca.calabs.vat;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class ImageExporter {
	
	private static final double eps = 0.0000000001;

	public static BufferedImage exportMatrix(double[][] matrix) {
		int w  = matrix.length;
		int h = matrix[0].length;
		
		BufferedImage out = new BufferedImage(w,h,BufferedImage.TYPE_BYTE_GRAY);
		
		WritableRaster raster = out.getRaster();
		int[] values = new int[w*h];
		int idx =0;
		for (int i=0;i<w;i++) {
			for (int j=0;j<h;j++) {
				// Multiplying by just under 256 and then truncating maps 1.0 to 255 rather than
				// 256, and maps 0.5 to 127.
				values[idx++] = (int) (matrix[i][j] * 255.9999999999);
			}
		}

		raster.setPixels(0,0,w,h,values);
		
		return out;
		
	}
}
