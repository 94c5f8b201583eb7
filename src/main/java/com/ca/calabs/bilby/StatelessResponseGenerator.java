/*
 * Adapts the older Selector and InteractionLibrary API to the Responder pipeline.
 * setInteractionLibrary must run first: it builds one matching node per recorded interaction using
 * the selector's distance function, applies global weightings when a calculator is present, and
 * wraps the nodes in a StatelessResponder. Both generateResponse methods then just forward to that
 * delegate.
 */
package com.ca.calabs.bilby;

import com.ca.calabs.bilby.eval.EvalInfoResponder;
import com.ca.calabs.bilby.eval.EvalInfoResponseGenerator;
import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.weightings.Weightings;
import com.ca.calabs.bilby.weightings.WeightingsCalc;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Simple and fast approach that finds the best matching interaction
 * then uses {@link Transformation} to create the response. 
 *
 */
@Deprecated
public class StatelessResponseGenerator implements ResponseGenerator, EvalInfoResponseGenerator {

	private static final Logger log = LoggerFactory.getLogger(StatelessResponseGenerator.class);
	protected EvalInfoResponder delegate;
	
	protected final Selector selector;
    protected InteractionLibrary translib;
	protected Transformation transformer;
	protected WeightingsCalc wc;
	/**
	 * Handed to the delegate responder, with the threshold, whenever either is set.
	 */
	protected List<Message> default_response = Collections.emptyList();
	/**
	 * ACCEPT_ALL is 1.01, so until setDefaultResponse lowers it, a node whose compare result is
	 * below 1.01 counts as a match.
	 */
	protected double threshold = Responder.ACCEPT_ALL;

	public StatelessResponseGenerator(Selector sel, Transformation trans, WeightingsCalc wc) {
		this.selector = sel;
		this.transformer = trans;
		this.wc = wc;
	}

	@Override
	public void setInteractionLibrary(InteractionLibrary tl) {
		this.translib = tl;
		List<MatchingNode> tns = RecordingAnalyser.createWholeLibraryMatchers(translib, selector.getDistanceF());
		// With no calculator the nodes keep the weights they were built with.
		if (wc != null) {
			RecordingAnalyser.calcGlobalWeightings(translib, wc, tns);
		}
		// The cast holds because createResponder builds a StatelessResponder. The stored default
		// and threshold are replayed so that settings made before the library was set still apply.
		delegate = (EvalInfoResponder) RecordingAnalyser.createResponder(tns, transformer);
		delegate.setDefaultResponse(default_response);
		delegate.setMatchThreshold(threshold);
	}
	
	public InteractionLibrary getInteractionLibrary() {
		return translib;
	}

	@Override
	public void preprocess() {
		//NOP
	}
	
	@Override
	public void setDefaultResponse(double threshold, List<Message> rsps) {
		default_response = rsps;
		this.threshold = threshold;
		// Before any library is set there is no delegate, so the values are only kept here for
		// setInteractionLibrary.
		if (delegate != null) {
			delegate.setDefaultResponse(rsps);
			delegate.setMatchThreshold(threshold);
		}
	}
	
	@Override
	public List<Message> generateResponse(Message request) {
		// The delegate is null until setInteractionLibrary has run, so calling this earlier throws
		// a NullPointerException.
		return delegate.generateResponse(request);
	}

	/**
	 * @return the selector
	 */
	public Selector getSelector() {
		return selector;
	}

	/**
	 * @return the transformer
	 */
	public Transformation getTransformer() {
		return transformer;
	}

	@Override
	@Deprecated
	public Weightings getWeightings() {
		if (selector != null) {
			return new Weightings(selector.getWeightings(), (byte) 1);
		} 
		return null;
	}

	@Override
	@Deprecated
	public void setWeightings(Weightings ws) {
		if (selector!= null) {
			selector.setWeightings(ws.getWeightings());
		}
	}

	@Override
	public List<Message> generateResponse(Message request, EvaluationResult evalres) {
		return delegate.generateResponse(request, evalres);
	}

}
