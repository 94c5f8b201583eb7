/*
 * Runs a single train/test experiment. runExp splits the library according to the split value with
 * a seeded Random, builds a Responder from the training part, and records request, expected
 * response and generated response for each test interaction. main loads the library and the
 * properties and runs runExp with seed 23. It can write the results to CSV, and it prints
 * ValidationStats for the chosen validator to stderr.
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

public class SimpleExperiment {
    
    /**
     * run an experiment by creating a Responder with a training library,
     * and running test library through the responder.
     * 
     * @return the evaluation results for the test set.
     */
    public List<EvaluationResult> runExp(BilbyParams params, InteractionLibrary ilib, 
            double split, long randseed) {
        Random rand = new Random(randseed);
        List<EvaluationResult> results = new ArrayList<EvaluationResult>();

        // Index 0 is the training library and index 1 the test library.
        List<InteractionLibrary> splits = Splitter.split(ilib, split, rand, randseed);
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
            er.expectedResponse = Interaction.concatRspsAsString(t.getResponses());
            results.add(er);
        }
        return results;
    }
    
    
    /**
     * This overload uses seed 23, the same value main passes to the four-argument form.
     */
    public List<EvaluationResult> runExp(BilbyParams params, InteractionLibrary ilib, double split) {
        return runExp(params, ilib, split, 23);
    }

    /**
     * @param args
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        String msgfile = args[0];
        Validator validator = new BasicValidator();
        InteractionLibrary ilib = ILibIO.genericLoadILib(msgfile);
        String paramsfile = "bilby.properties";
        String ou_file = null;
        long seed = 23;
        // Arguments are positional: library file and split value, then optional validator
        // properties, params file and output file. The seed is fixed at 23.
        double split = Double.parseDouble(args[1]);
        if (args.length > 2) {
            validator = ValidatorFactory.instantiateFromFile(args[2]);
        }
        if (args.length > 3) {
            paramsfile = args[3];
        }
        if (args.length > 4) {
            ou_file = args[4];
        }
        Properties bilbyprops = new Properties();
        bilbyprops.load(new FileReader(paramsfile));
        BilbyParams params = new BilbyParams(bilbyprops);
        SimpleExperiment exp = new SimpleExperiment();
        List<EvaluationResult> results = exp.runExp(params, ilib, split, seed);

        if (ou_file != null) {
        	writeToFile(ou_file, results);
        }
        
        ValidationStats stats = ValidationStats.validate(validator, results);
        // Statistics go to stderr here, whereas CrossValidExperiment prints its result line to
        // stdout.
        System.err.println(stats.toString());
    }
    
    private static void writeToFile(String ou_file, List<EvaluationResult> results) throws IOException {
    	// The file is opened without append, so an existing file is replaced. Only request,
    	// expected response and generated response are written, without the timing columns.
    	CSVWriter writer = new CSVWriter(new FileWriter(ou_file));
        for (EvaluationResult result : results) {
            writer.writeNext(new String[] {result.incomingRequest, result.expectedResponse, result.generatedResponse});
            writer.flush();
    	}
    	writer.close();
    }
}
