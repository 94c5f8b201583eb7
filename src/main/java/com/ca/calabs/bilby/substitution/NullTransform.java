/*
 * Implements a transformation that ignores the new request and hands back the archetype
 * interaction's own response list as is, building no new messages.
 */
package com.ca.calabs.bilby.substitution;

import com.ca.calabs.bilby.Interaction;
import com.ca.calabs.bilby.Message;
import com.ca.calabs.bilby.Transformation;

import java.util.List;

/**
 * This is a null transform. It leaves responses alone.
 */
public class NullTransform implements Transformation {

    private static final long serialVersionUID = 3786969503284246766L;

    @Override
    public List<Message> translate(Interaction anInteraction, Message aRequest) {
       List<Message> rsps = anInteraction.getResponses();
       return rsps;
    }
}
