/*
 * Writes a fixed 2 by 2 matrix straight to data/RoleVatTest.png through ImageExporter without VAT
 * reordering, so the cells appear as given, unsymmetric and with a nonzero diagonal entry.
 */
package com.ca.calabs.roleengineering.vat;

import com.ca.calabs.vat.ImageExporter;

import java.io.File;

import javax.imageio.ImageIO;

public class RoleVATTest {


	public static void main(String[] args) {
		// 2 by 2 test Matrix.
		double matrix[][] = new double[2][2];
		matrix[0][0] = 0;
		matrix[0][1] = .25;
		matrix[1][0] = .5;
		matrix[1][1] = 1;
		
		//write the matrix as png
		try {
			ImageIO.write(ImageExporter.exportMatrix(matrix), "png", new File("data"+File.separator+"RoleVatTest.png"));
		} catch (Exception e) { e.printStackTrace(); }
		System.out.println("done");
    }
}
