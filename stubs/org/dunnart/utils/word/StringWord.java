/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.utils.word;

/**
 * A word of characters.
 */
public class StringWord implements Word<Character> {

	private final String chars;

	public StringWord(char[] chars) {
		this.chars = new String(chars);
	}

	public int length() {
		return chars.length();
	}

	public Character getSymbol(int i) {
		return chars.charAt(i);
	}

	public String toString() {
		return chars;
	}

	/**
	 * @return the characters of any character word as a string
	 */
	public static String asString(Word<Character> w) {
		if (w instanceof StringWord)
			return w.toString();
		StringBuilder sb = new StringBuilder(w.length());
		for (int i = 0; i < w.length(); i++)
			sb.append(w.getSymbol(i).charValue());
		return sb.toString();
	}
}
