/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.generator;

import java.util.Collection;
import java.util.List;

import org.dunnart.sequence.MultiSubWord;
import org.dunnart.utils.word.Word;

/**
 * Finds the sub-words shared by all words of a set.
 */
public interface IMultiSubWordGenerator<T> {

	Collection<MultiSubWord<T>> getMultiSubWordsAsCollection(List<Word<T>> words);
}
