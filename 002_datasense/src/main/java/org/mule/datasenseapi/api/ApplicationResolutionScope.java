/*
 * A scope with no state; toString gives fixed text because there is no field to show.
 */
package org.mule.datasenseapi.api;

/**
 * Resolution over the whole application.
 */
public class ApplicationResolutionScope implements DataSenseResolutionScope {

  public ApplicationResolutionScope() {}

  @Override
  public String toString() {
    return "ApplicationResolutionScope{}";
  }
}
