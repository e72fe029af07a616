package org.mule.datasenseapi.api;

/**
 * Result of analysing a whole application.
 */
public interface AnalysisResult {

}
