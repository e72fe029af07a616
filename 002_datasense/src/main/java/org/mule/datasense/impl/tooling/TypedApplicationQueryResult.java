package org.mule.datasense.impl.tooling;

/**
 * Result of a query over a resolved application.
 */
public interface TypedApplicationQueryResult {

}
