/*
 * Traversal direction whose text is written verbatim into the AQL FOR line as its direction
 * keyword.
 */
package sx.microservices.framework.service.graph.impl;

public enum GraphDirection {
    INBOUND("INBOUND"),
    OUTBOUND("OUTBOUND"),
    ANY("ANY");

    private final String aql;

    GraphDirection(String aql) {
        this.aql = aql;
    }

    public String getAql() {
        return aql;
    }
}
