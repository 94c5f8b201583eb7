package sandbox;

/**
 * Scores an Interaction against a Message; selectors pick the lowest score.
 */
interface DistanceF {
    
    public double calculate(Interaction anInteraction, Message aMessage);
}
