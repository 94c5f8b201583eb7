/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.sequence;

/**
 * A sub-word of the first word, at start with length symbols, that occurs in every word of a set.
 */
public class MultiSubWord<T> {

	private final int start;
	private final int length;

	public MultiSubWord(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}
}
