package com.ca.calabs.bilby;

import com.ca.calabs.bilby.weightings.Weightings;

import java.io.Serializable;

/**
 * Describes a representative message with a description, weightings and an associated interaction,
 * and declares a WILDCARD char constant.
 */
public interface Prototype extends Serializable
{
	public static final char WILDCARD='\uEEEF';

	String getDesc();

	void setDesc(String desc);

	Message getMessage();

	Weightings getWeights();

	void setWeights(Weightings weights);

	Interaction getInteraction();
}
