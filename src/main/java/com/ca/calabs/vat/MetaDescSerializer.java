/*
 * Stores descriptions with Java object serialization. Writing puts the whole AllDescriptions graph
 * into one object stream, and parsing reads one object back, so a file written here can be read
 * with parseFile.
 */
package com.ca.calabs.vat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class MetaDescSerializer<M extends MetaDesc<?>> implements MetaDescParser<M> {

	public void writeToFile(AllDescriptions<M> desc, OutputStream output) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(output);
		// The given stream is left open, and closing it is up to the caller.
		oos.writeObject(desc);
	}
	
	public void writeToFile(AllDescriptions<M> desc, File file) throws IOException {
		FileOutputStream output = new FileOutputStream(file);
		try {
			this.writeToFile(desc, output);
			output.flush();
		} finally {
			// Closed in finally so that the file is released even when writing fails.
			output.close();
		}
	}

	
	@SuppressWarnings("unchecked")
	public AllDescriptions parseFile(InputStream input) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(input);
		AllDescriptions desc=null;
		try {
			desc = (AllDescriptions) ois.readObject();			
		}
		catch (ClassNotFoundException e) {
			throw new IOException("Unable to read MetaDesc descriptions", e);
		} 
		catch (ClassCastException e) {
			throw new IOException("Not a valid AllDescriptions serialization file", e);
		}
		return desc;
	}


}
