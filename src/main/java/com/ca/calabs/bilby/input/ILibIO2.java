/*
 * Gson-based counterparts of ILibIO. Pair files are read into a library through
 * ILibIO.pairsToILib, and whole libraries are read and written as FullILib object trees. One
 * shared default Gson does all the work, and every file is opened as UTF-8 in try-with-resources,
 * so the stream is closed even when parsing or writing throws.
 */
package com.ca.calabs.bilby.input;

import com.ca.calabs.bilby.FullILib;
import com.ca.calabs.bilby.InteractionLibrary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes pair files and whole interaction libraries with Gson.
 */
public class ILibIO2 {

	private static final Gson gson = new Gson();

	/**
	 * Writes [["rq","rsp"],...].
	 */
	public static void outputJsonPairs(String file, List<String[]> pairs) throws IOException {
		write(file, pairs);
	}

	public static InteractionLibrary readJsonPairsAsILib(String file) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			// The anonymous TypeToken keeps the generic type List<String[]>; element 0 of each
			// inner array becomes the request and element 1 the response.
			List<String[]> pairs = gson.fromJson(r, new TypeToken<List<String[]>>() { }.getType());
			return ILibIO.pairsToILib(pairs, file);
		}
	}

	public static InteractionLibrary readILib(String file) throws IOException {
		try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			// Gson fills the FullILib field by field by reflection, so the file must hold the
			// field layout that outputILib writes.
			return gson.fromJson(r, FullILib.class);
		}
	}

	/**
	 * Writes the library as a FullILib; a view is copied into one first.
	 */
	public static void outputILib(String file, InteractionLibrary ilib) throws IOException {
		FullILib full;
		if (ilib instanceof FullILib) {
			full = (FullILib) ilib;
		} else {
			// A library that is not a FullILib is rebuilt with the same description, delimiter and
			// interactions, so that Gson writes the same FullILib field set that readILib expects.
			full = new FullILib(ilib.getDesc());
			full.setDelim(ilib.getDelim());
			full.addAll(new ArrayList<>(ilib.getInteractions()));
		}
		write(file, full);
	}

	private static void write(String file, Object o) throws IOException {
		try (Writer w = Files.newBufferedWriter(Paths.get(file), StandardCharsets.UTF_8)) {
			gson.toJson(o, w);
		}
	}
}
