/*
 * Builds a Validator by reading one json-io serialized object from the named file and casting it,
 * closing reader and stream even on failure.
 */
package com.ca.calabs.bilby.exp;

import com.cedarsoftware.util.io.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;

public class ValidatorFactory {
	public static Validator instantiateFromFile(String validatorfile) throws IOException {
		FileInputStream fis = new FileInputStream(validatorfile);
		JsonReader jr = new JsonReader(fis);
		try {
			return (Validator) jr.readObject();
		} finally {
			jr.close();
			fis.close();
		}
	}
}
