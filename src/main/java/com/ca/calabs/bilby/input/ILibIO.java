package com.ca.calabs.bilby.input;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;
import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Reads and writes pair files with json-io: a list of [request, response] strings.
 */
public class ILibIO {

	/**
	 * Reads a json-io list of pairs, or a plain JSON array of pairs as ILibIO2 writes it.
	 */
	public static List<String[]> readJsonPairs(String file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		JsonReader jr = new JsonReader(fis);
		Object root = jr.readObject();
		jr.close();
		fis.close();
		Collection<?> items = (root instanceof Object[]) ? Arrays.asList((Object[]) root) : (Collection<?>) root;
		List<String[]> pairs = new ArrayList<String[]>(items.size());
		for (Object o : items) {
			Object[] pair = (Object[]) o;
			pairs.add(new String[] { (String) pair[0], (String) pair[1] });
		}
		return pairs;
	}

	public static void outputJsonPairs(String file, List<String[]> pairs) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		JsonWriter jw = new JsonWriter(fos);
		jw.write(new ArrayList<String[]>(pairs));
		jw.close();
		fos.close();
	}

	/**
	 * @return a FullILib named after the file, its interactions numbered from 0 in file order
	 */
	public static InteractionLibrary readJsonPairsAsILib(String file) throws IOException {
		return pairsToILib(readJsonPairs(file), file);
	}

	static InteractionLibrary pairsToILib(List<String[]> pairs, String desc) {
		FullILib ilib = new FullILib(desc);
		for (String[] p : pairs) {
			ilib.add(new Interaction(new Message(p[0]), new Message(p[1])));
		}
		return ilib;
	}

	/**
	 * Writes each interaction as its request and its responses joined together.
	 */
	public static void outputILibAsJsonPairs(String file, InteractionLibrary ilib) throws IOException {
		List<String[]> pairs = new ArrayList<String[]>();
		for (Interaction t : ilib.getInteractions()) {
			pairs.add(new String[] { t.getRequest().getDataAsString(), Interaction.concatRspsAsString(t.getResponses()) });
		}
		outputJsonPairs(file, pairs);
	}

	/**
	 * Loads a pair file written by either ILibIO or ILibIO2.
	 */
	public static InteractionLibrary genericLoadILib(String file) throws IOException {
		return readJsonPairsAsILib(file);
	}
}
