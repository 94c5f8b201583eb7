/*
 * Stand-in for part of the org.dunnart sequence library, which no package registry serves:
 * written for this project from what ms/MandileSchneider calls, with only those members.
 */
package org.dunnart.alignment;

import java.util.Collection;
import java.util.List;

import org.dunnart.sequence.CommonSubWord;
import org.dunnart.sequence.MultiSubWord;
import org.dunnart.utils.word.Word;

/**
 * Chooses the shared sub-words that anchor an alignment of a set of words.
 */
public interface ISequenceAligner<T> {

	Iterable<CommonSubWord<T>> align(List<Word<T>> words, Collection<MultiSubWord<T>> multiSubWords);
}
