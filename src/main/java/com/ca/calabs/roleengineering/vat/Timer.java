package com.ca.calabs.roleengineering.vat;

import java.util.Date;

public class Timer {
	private long start;
	private long elapsed;

	public Timer(){
		reset();
	}
	
	public void reset(){
		// -1 marks a field as unset; toString skips any field equal to -1.
		start = -1;
		elapsed = -1;
	}
	
	public void start(){
		start = new Date().getTime();
	}
	
	/**
	 * Stops the timer
	 */
	public void stop(){
		long stop = new Date().getTime();
		// elapsed starts at the -1 sentinel, which is not a time to add to.
		elapsed = Math.max(elapsed, 0) + (stop - start);
		start = -1;
	}
	
	@Override
	public String toString(){
		long counted = 0;
		if (elapsed != -1)
			counted += elapsed;
		if (start != -1)
			counted += (new Date().getTime() - start);			
			
		// Milliseconds are converted to seconds, e.g. 1500 becomes "1.5".
		return Double.toString((double)counted/1000);
	}	
}
