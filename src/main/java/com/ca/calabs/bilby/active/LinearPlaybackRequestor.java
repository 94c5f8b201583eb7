/*
 * Replays the request messages of an InteractionLibrary in library order on a separate thread,
 * handing each to every registered RequestListener. play starts a worker that pulls interactions
 * through getNextInteraction, which advances a shared counter. The worker sends each request
 * either at its recorded request time, measured from the start of playback, or a fixed delay after
 * the previous scheduled send. stop only clears isActive, which the worker checks about once a
 * millisecond; when its loop ends, every listener gets requestsEnded.
 */
package com.ca.calabs.bilby.active;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class LinearPlaybackRequestor implements Requestor {
	private static final long serialVersionUID = -1823120854198428250L;

	InteractionLibrary ilib;
	
	Thread thread = null;
	List<RequestListener> listeners = new ArrayList<>();
	
	boolean isActive=false;
	private int delay = 5000;
	

	/**
	 * Never reset, so calling play again continues from where the last playback stopped; without
	 * looping an exhausted counter makes the new worker end at once.
	 */
	int requestcounter = 0;
	
	boolean isloop = false;
	boolean useRecordedTiming = true;
	
	public LinearPlaybackRequestor(InteractionLibrary ilib) {
		super();
		this.ilib = ilib;
	}
	
	public void setLoop(boolean isloop) {
		this.isloop = isloop;
	}
	
	public boolean isLoop() {
		return isloop;
	}

	public void setUseRecordedTiming(boolean useRec) {
		this.useRecordedTiming = useRec;
	}

	public boolean isUseRecordedTiming() {
		return useRecordedTiming;
	}

	@Override
	public synchronized void play() {
		Runnable playback = new LinearPlaybackWorker();		
		thread = Executors.defaultThreadFactory().newThread(playback);
		isActive=true;
		thread.start();
	}

	@Override
	public void addRequestListener(RequestListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeRequestListener(RequestListener listener) {
		listeners.remove(listener);
	}

	private void sendRequest(Message msg,int nrsp,String delim) {
		if(msg!=null) {
			for(RequestListener rl:listeners) {
				rl.sendRequest(msg,nrsp,delim);
			}
		}
	}
	
	private void requestsStopped() {
		for(RequestListener rl:listeners) {
			rl.requestsEnded();
		}		
	}
	
	private synchronized Interaction getNextInteraction() {
		if (ilib == null || ilib.size()<1) return null;
		int msgidx;
		
		if (isloop) {
			// Looping wraps the counter onto the library, e.g. with 3 interactions a counter of 4
			// selects index 1, so playback only ends through stop or an interrupt.
			msgidx = requestcounter % ilib.size(); 
		} else {
			msgidx = requestcounter;
		}
		// Without looping, the counter reaching the library size yields null, which the worker
		// treats as the end of playback.
		if (msgidx >= ilib.size()) return null; 
		Interaction t = ilib.getInteractions().get(msgidx);
		requestcounter++;
		return t;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	@Override
	public synchronized void stop() {		
		isActive = false;
	}

	/** loop and get and issue next message at correct calculated time **/
	public class LinearPlaybackWorker implements Runnable {
		int microsleep=1;

		@Override
		public void run() {						
			long time = System.currentTimeMillis();
			long t0 = time;
			long nexttime;
			
			if (ilib == null || ilib.size()<1) isActive = false;
			Interaction nextTran = getNextInteraction();
			if (nextTran == null) isActive=false;
			
			// Recorded times are added to a currentTimeMillis start, so they are millisecond
			// offsets from the start of playback.
			if (useRecordedTiming && nextTran!=null && nextTran.getRqTime()!=Interaction.UNSET_TIME) {
				nexttime = t0+nextTran.getRqTime();
			} else {
				nexttime = t0;
			}						
			while(isActive) {
				
				if (time >= nexttime) {
					if (nextTran != null && nextTran.getRequest()!=null) {
						Message msg = nextTran.getRequest();
						String delim = ilib.getDelim();
						int nrsp = nextTran.getResponses()!=null?nextTran.getResponses().size():0;
						sendRequest(msg,nrsp,delim);
					}
					nextTran = getNextInteraction();
					if (nextTran == null) isActive=false;
					// calculate next time
					if (useRecordedTiming && nextTran!=null && nextTran.getRqTime()!=Interaction.UNSET_TIME) {
						nexttime = t0 + nextTran.getRqTime();
					} else {
						// The delay is added to the previous scheduled time rather than to the
						// actual send time, so polling lag does not accumulate: with the default
						// 5000 the sends are due at 0, 5000 and 10000 ms.
						nexttime += delay;
					}
				}
				try {
					Thread.sleep(microsleep);
				} catch (InterruptedException e) {
					// An interrupt ends the loop early, but listeners are still told that requests
					// have ended.
					break;
				}
				time = System.currentTimeMillis();
			}
			requestsStopped();
		}
		

		
	}

}
