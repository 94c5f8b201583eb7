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
		oos.writeObject(desc);
	}
	
	public void writeToFile(AllDescriptions<M> desc, File file) throws IOException {
		FileOutputStream output = new FileOutputStream(file);
		this.writeToFile(desc, output);
		output.flush();output.close();
	}

	
	@SuppressWarnings("unchecked")
	public AllDescriptions parseFile(InputStream input) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(input);
		AllDescriptions desc=null;
		try {
			desc = (AllDescriptions) ois.readObject();			
		}
		// Not dealing with this formally
		catch (ClassNotFoundException e) {
			System.err.println("Unable to read MetaDesc descriptions");
			e.printStackTrace();
		} 
		catch (ClassCastException e) {
			System.err.println("Not a valid AllDescriptions serialization file");
			e.printStackTrace();
		}
		return desc;
	}


}
