/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.sequence;

/**
 * A sub-word of length symbols that an alignment places in one column range: starts[k] is where
 * it begins in word k.
 */
public class CommonSubWord<T> {

	private final int length;
	private final int[] starts;

	public CommonSubWord(int length, int[] starts) {
		this.length = length;
		this.starts = starts;
	}

	public int getLength() {
		return length;
	}

	public int getStart(int word) {
		return starts[word];
	}
}
