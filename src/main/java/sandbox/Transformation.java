package sandbox;

/**
 * Builds a Response for a Request from a matched Interaction.
 */
interface Transformation {
    public Response translate(Interaction anInteraction, Request aRequest);
}
