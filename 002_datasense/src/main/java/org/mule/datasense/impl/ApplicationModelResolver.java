/*
 * Holds one ApplicationModel and returns it. DataSenseApplicationModel passes it to
 * DataSenseProviderResolver during build.
 */
package org.mule.datasense.impl;

import org.mule.datasense.api.metadataprovider.ApplicationModel;

public class ApplicationModelResolver {

  private final ApplicationModel applicationModel;

  public ApplicationModelResolver(ApplicationModel applicationModel) {
    this.applicationModel = applicationModel;
  }

  public ApplicationModel getApplicationModel() {
    return applicationModel;
  }
}
