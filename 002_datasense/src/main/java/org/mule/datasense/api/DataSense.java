/*
 * Declares the entry points for type resolution over an application. Each takes the application
 * model and a provider of extensions and metadata, and targets one location, a resolution scope, a
 * single component, or the whole application.
 */
package org.mule.datasense.api;

import java.util.Optional;

import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasenseapi.api.AnalysisResult;
import org.mule.datasenseapi.api.DataSenseComponentInfo;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.DataSenseResolutionScope;
import org.mule.runtime.api.component.location.Location;

public interface DataSense {

  /**
   * The two resolve overloads differ only in how the target is chosen: a single component location
   * or a broader resolution scope.
   */
  Optional<DataSenseInfo> resolve(Location location, ApplicationModel applicationModel,
                                  DataSenseProvider dataSenseProvider);

  Optional<DataSenseInfo> resolve(DataSenseResolutionScope dataSenseResolutionScope, ApplicationModel applicationModel,
                                  DataSenseProvider dataSenseProvider);

  Optional<DataSenseComponentInfo> resolveComponent(Location location, ApplicationModel applicationModel,
                                                    DataSenseProvider dataSenseProvider);

  /**
   * Unlike the resolve methods, this returns its result directly rather than in an Optional, and
   * it takes the provider first.
   */
  AnalysisResult analyze(DataSenseProvider dataSenseProvider, ApplicationModel applicationModel);


}
