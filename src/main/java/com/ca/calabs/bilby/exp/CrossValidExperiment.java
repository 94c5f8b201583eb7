/*
 * Runs k-fold cross-validation of a Responder over an interaction library. runExp asks Splitter
 * for one training/test pair per fold, runs each fold on a fixed-size thread pool and collects the
 * per-fold results in split order. execOneFold builds a Responder from the fold's training library
 * and records request, expected response and generated response for every test interaction. main
 * parses the command line, runs the experiment and can append the raw results to a CSV file. It
 * then validates all folds into one ValidationStats and prints the experiment signature with its
 * CSV result line.
 */
package com.ca.calabs.bilby.exp;

import au.com.bytecode.opencsv.CSVWriter;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.InteractionLibrary;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Responder;
import com.ca.calabs.bilby.eval.EvalInfoResponder;
import com.ca.calabs.bilby.eval.EvaluationResult;
import com.ca.calabs.bilby.factory.BilbyParams;
import com.ca.calabs.bilby.factory.ResponderFactory;
import com.ca.calabs.bilby.input.ILibIO;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrossValidExperiment {
    private static final Logger log = LoggerFactory.getLogger(CrossValidExperiment.class);
    private static final int DEF_NTHREADS = 10;
    /**
     * Each runExp call replaces this with a new pool and shuts that pool down once every fold has
     * finished.
     */
    private ExecutorService threadpool;
    private int nthreads = DEF_NTHREADS;
    
    /**
     * create Experiment specifying number of threads.
     */
    public CrossValidExperiment(int nthreads) {
        this.nthreads = nthreads;
    }
    public CrossValidExperiment() {
    }
    
    /**
     * run an experiment by creating a Responder with a training library,
     * and running test library through the responder.
     * 
     * @param nfolds sets number of folds to split
     * @param randseed seed to create random shuffle
     * @return the results of each completed fold
     */
    public List<List<EvaluationResult>> runExp(final BilbyParams params, InteractionLibrary ilib, 
    		int nfolds, long randseed) {
    	Random rand = new Random(randseed);
    	List<List<EvaluationResult>> resultsList = new ArrayList<List<EvaluationResult>>(nfolds);

    	// Each element is one fold: index 0 is the training library and index 1 the test library,
    	// which is how execOneFold reads them.
    	List<List<InteractionLibrary>> splitsList = Splitter.crossValidationSplit(ilib, nfolds, rand, randseed);
    	threadpool = Executors.newFixedThreadPool(nthreads);
    	List<Future<List<EvaluationResult>>> futureList = new ArrayList<Future<List<EvaluationResult>>>();
    	// The latch is counted down in a finally block, so await returns even when a fold throws.
    	final CountDownLatch latch = new CountDownLatch(splitsList.size());
    	for (final List<InteractionLibrary> splits : splitsList) {
    	  Callable<List<EvaluationResult>> runsplit = new Callable<List<EvaluationResult>>() {
    		  @Override
    		  public List<EvaluationResult> call() {
    			  List<EvaluationResult> res = null;
    			  try {
    				  res = execOneFold(params, splits);
    			  } finally {
    				  latch.countDown();
    			  }
    	    	  return res;
    		  }};
    	  Future<List<EvaluationResult>> future = threadpool.submit(runsplit);
    	  futureList.add(future);
    	}
    	try {
    		latch.await();
    	 	threadpool.shutdown();
    		// Futures are read in submission order, so resultsList follows the split order rather
    		// than the order in which folds finish. If a fold threw, get throws ExecutionException
    		// and the catch below runs, so that fold and any later ones are left out of the
    		// returned list.
    		for (Future<List<EvaluationResult>> future : futureList) {
    				List<EvaluationResult> results = future.get();
    				if (results != null)  {
    					resultsList.add(results);
    				}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return resultsList;
    }

    
    private List<EvaluationResult> execOneFold(BilbyParams params, List<InteractionLibrary> splits) {
    	List<EvaluationResult> results = new ArrayList<EvaluationResult>();
    	InteractionLibrary traininglib = splits.get(0);
    	InteractionLibrary testset = splits.get(1);
    	Responder rg = ResponderFactory.create(params, traininglib);
    	for (Interaction t : testset.getInteractions()) {
    		EvaluationResult er = new EvaluationResult();
    		// An EvalInfoResponder is handed er to fill. Other responders only return messages, so
    		// the request and the concatenated responses are copied into er here.
    		if (rg instanceof EvalInfoResponder) {
    			EvalInfoResponder erg = (EvalInfoResponder)rg;
    			erg.generateResponse(t.getRequest(), er);
    		} else {
    			List<Message> genrp = rg.generateResponse(t.getRequest());
    	    	er.incomingRequest = t.getRequest().getDataAsString();
    	    	er.generatedResponse = Interaction.concatRspsAsString(genrp);
    		}
    		// This is set for both kinds of responder, from the test interaction's recorded
    		// responses.
    		er.expectedResponse = Interaction.concatRspsAsString(t.getResponses());
    		results.add(er);
    	}
    	log.debug("fold completed");
    	return results;
    }

    
    /**
     * 
     * @param args [-tN] <library.json> <nfolds> [validator.properties] [params.properties] [seed] [output filename]
     * -tN specifies use N threads.
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        int argidx;
        int nthreads = DEF_NTHREADS;
        // Leading arguments that start with "-" are consumed, but only -tN is read and the rest
        // are skipped. For "-t4 lib.json 10", nthreads becomes 4 and argidx stops at 1, so
        // lib.json is the library and 10 is the fold count.
        for (argidx = 0; argidx < args.length && args[argidx].startsWith("-"); ++argidx) {
            if (args[argidx].startsWith("-t")) {
                //it's -t, for threads
                String sthreads = args[argidx].substring(2);
                nthreads = Integer.parseInt(sthreads);
            }
        }
        String msgfile = args[argidx];
        InteractionLibrary ilib = ILibIO.genericLoadILib(msgfile);
        Validator validator = new BasicValidator();
        int nfolds = Integer.parseInt(args[argidx + 1]);
        String paramsfile = "bilby.properties";
        String resultfile = null;
        long seed = 19;
        // The remaining arguments are optional and positional: validator properties, params file,
        // seed and output file. Giving one of them requires giving all the earlier ones.
        if (args.length > argidx + 2) {
            validator = ValidatorFactory.instantiateFromFile(args[argidx + 2]);
        }
        if (args.length > argidx + 3) {
            paramsfile = args[argidx + 3];
        }
        if (args.length > argidx + 4) {
        	seed = Long.parseLong(args[argidx + 4]);
        }
        if (args.length > argidx + 5) {
            resultfile = args[argidx + 5];
        }
        
        Properties bilbyprops = new Properties();
        FileReader paramsreader = new FileReader(paramsfile);
        bilbyprops.load(paramsreader);
        paramsreader.close();
        BilbyParams params = new BilbyParams(bilbyprops);
        
        CrossValidExperiment exp = new CrossValidExperiment(nthreads);
        ValidationStats stats = new ValidationStats();
        
        // This signature identifies the run in both the debug log and the printed output line.
        String exp_sig = "(" + msgfile + ":" + nfolds + ":" + validator.getClass().getName() + ":" + paramsfile + ":" + seed + ")";
        log.debug("Running CrossValidExperiment " + exp_sig);
        List<List<EvaluationResult>> resultsList = exp.runExp(params, ilib, nfolds, seed);
        // Raw results are written before validation, one row per test interaction across all
        // folds.
        if (resultfile != null) {
        	writeToFile(resultfile, resultsList);
        }
        
        for (List<EvaluationResult> results : resultsList) {
        	stats.validateAndTally(validator, results);
        }
        log.debug(stats.toString());
        System.out.println(exp_sig + "," + stats.toCSVResultLine());
    }
    
    private static void writeToFile(String ou_file, List<List<EvaluationResult>> resultsList) throws IOException {
    	// The file is opened in append mode, so repeated runs add rows to the same file. The
    	// columns are request, expected response, generated response, matching time and
    	// substitution time.
    	CSVWriter writer = new CSVWriter(new FileWriter(ou_file, true));
    	for (List<EvaluationResult> results : resultsList) {
            for (EvaluationResult result : results) {
                writer.writeNext(new String[] {result.incomingRequest, result.expectedResponse, 
                		result.generatedResponse, Long.toString(result.matching_time), 
                		Long.toString(result.substitution_time)});
                writer.flush();
            }
    	}
    	writer.close();
    }

}
