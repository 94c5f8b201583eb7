/*
 * Contract for reading a whole set of descriptions from a stream and writing it back to a stream
 * or a file.
 */
package com.ca.calabs.vat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MetaDescParser<C> {
	
	public AllDescriptions<C> parseFile(InputStream input) throws IOException;
	
	public void writeToFile(AllDescriptions<C> desc, OutputStream output) throws IOException;
	
	public void writeToFile(AllDescriptions<C> desc, File file) throws IOException;

}
