package org.mule.datasenseapi.api;

/**
 * What part of an application a resolution covers. Implementations are the application, a single
 * component and a single configuration file.
 */
public interface DataSenseResolutionScope {

}
