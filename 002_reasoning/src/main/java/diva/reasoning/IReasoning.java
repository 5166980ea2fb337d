/*
 * Declares one operation that takes an ontology path and a SiddhiQL string and returns a String.
 */
package diva.reasoning;

// Reasoning interface
public interface IReasoning {

    public String getBestConfigurations(String ontologyPath, String siddhiQL);

}
