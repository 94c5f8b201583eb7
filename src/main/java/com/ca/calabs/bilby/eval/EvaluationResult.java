package com.ca.calabs.bilby.eval;

/**
 * A storage for information gathered during the evaluation of OPP response generation.
 */
public class EvaluationResult {
	
	/**
	 * The length fields below are separate ints. They are not derived from these strings, so they
	 * stay 0 unless assigned directly.
	 */
	public String incomingRequest;
	
	public String incomingRequestID;
	
	/**
	 * Length of incoming request.
	 */
	public int incomingRequestLength=0;
	
	/**
	 * Request that was matched (to the incoming request)
	 */
	public String matchingRequest;
	
	public String matchingRequestID;
	
	/**
	 * Length of matching request.
	 */
	public int matchingRequestLength=0;

	public String matchingResponse;

	/**
	 * Length of matching response.
	 */
	public int matchingResponseLength=0;
	
	public String generatedResponse;
	
	/**
	 * Length of full/complete generated response.
	 */
	public int generatedResponseLength=0;
	
	/**
	 * edit distance between rqs; abs
	 */
	public int rqsDistance_abs=0;
	
	/**
	 * edit distance between rsps; abs
	 */
	public int rspDistance_abs_generated_expected=0;
	
	public int rspDistance_abs_generated_recorded=0;
	
	public String expectedResponse;
	
	/**
	 * Length of expected response.
	 */
	public int expectedResponseLength=0;
	
	/**
	 * similarity (based on edit distance) between gen and ref; percentage
	 */
	public double similarity_res_generated_expected=0.0f;
	
	public double similarity_res_generated_recorded=0.0f;
	
	/**
	 * similarity (based on edit distance) between rqs; percentage.
	 */
	public double similarity_reqs=0.0f;
	
	/**
	 * total amount of time spent generating the response.
	 */
	public long processing_time=0;
	
	/**
	 * total amount of time spent comparing against entries (and cluster descriptions) in the interaction library.
	 */
	public int comparison_time=0;
	
	/**
	 * size of matching cluster
	 */
	public int cluster_size=0;
	
	/**
	 * time spent matching.
	 */
	public long matching_time=0;
	
	/**
	 * time spent creating the substitution.
	 */
	public long substitution_time=0;
	
	/**
	 * Leaves every string null. showAsHTML needs incomingRequest, matchingRequest,
	 * matchingResponse, generatedResponse and expectedResponse set first.
	 */
	public EvaluationResult() {
		
	}
	
	/**
	 * actRsp becomes expectedResponse. The matching request and response stay null until their
	 * setters run.
	 */
	public EvaluationResult(String rq, String genRsp, String actRsp) {
		this.incomingRequest = rq;
		this.generatedResponse = genRsp;
		this.expectedResponse = actRsp;
	}
	
	
	public void setMatchingRequest(String rq) {
		matchingRequest = rq;
	}
	
	public void setIncomingRequest(String rq) {
		incomingRequest = rq;
	}
	
	public void setMatchingResponse(String rsp) {
		matchingResponse = rsp;
	}
	
	public void setGeneratedResponse(String rsp) {
		this.generatedResponse = rsp;
	}
	
	public void setExpectedResponse(String rsp) {
		this.expectedResponse = rsp;
	}
	
	public void setMatchingTime(long matching_time) {
		this.matching_time = matching_time;
	}
	
	public void setSubstitutionTime(long substitution_time) {
		this.substitution_time = substitution_time;
	}
}
