/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.utils.word;

/**
 * A sequence of symbols.
 */
public interface Word<T> {

	int length();

	T getSymbol(int i);
}
