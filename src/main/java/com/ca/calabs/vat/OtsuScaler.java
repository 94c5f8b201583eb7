package com.ca.calabs.vat;

/**
 * An example scaler based on exp(-x/sigma)
 * (Otsu's scaling is 1-exp(-x/sigma))
 * 
 *
 */
public class OtsuScaler implements Scaler {
	
	double sigma;
	
	public OtsuScaler(double sigma) { this.sigma = sigma;}

	public double scale(double val) {	 		
		return 1.0-Math.exp(-val/sigma); 		
	}

}
