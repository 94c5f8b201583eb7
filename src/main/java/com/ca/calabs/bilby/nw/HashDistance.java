/*
 * Scores two messages as a distance of either 0.0 or 1.0 by comparing the hash codes of their data
 * strings: equal hashes give 0.0 and anything else gives 1.0. The interaction, two-message and
 * prototype overloads each reduce to the three-argument form, which does not read its weightings
 * argument.
 */
package com.ca.calabs.bilby.nw;

import com.ca.calabs.bilby.DistanceF;
import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Prototype;
import com.ca.calabs.bilby.weightings.Weightings;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class HashDistance implements DistanceF {

    private static final long serialVersionUID = -288124954135480447L;

    public HashDistance()
    {
        // Nothing to do;
    }

    public double calculate(Interaction t, Message newrq) {
        final Message tranrq = t.getRequest();
        return calculate(tranrq, newrq);
    }

    public double calculate(
            Message tranrq,
            Message newrq )
    {
        return calculate( tranrq, newrq, null );
    }

    public double calculate(Prototype prototype, Message newRq) {
        return calculate(prototype.getMessage(), newRq);
    }


    // potential place to do hashing  - something more sophisticated is possible
    @Override
    public double calculate(
            Message tranrq,
            Message newrq , Weightings weights ) {


        // Only the hash codes are compared, so two different strings whose hashes happen to be
        // equal also score 0.0, and a null message throws when its data is read.
        int h1 = tranrq.getDataAsString().hashCode();
        int h2 = newrq.getDataAsString().hashCode();

        if (h1 == h2)
            return 0.0;
        else
            return 1.0;
    }

    
    @Override
    public DistanceF copy() {
        // HashDistance has no fields, so a fresh instance is an equivalent copy.
        return new HashDistance();
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder
        .reflectionEquals(this, obj, true); //true means compare transients
    }

}
