package org.mule.datasenseapi.api;

import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;

/**
 * Result of a resolution: the component and element data of the resolved location, the element
 * data of every resolved location, and the bindings in scope.
 */
public interface DataSenseInfo extends DataSenseComponentInfo, DataSenseElementInfo {

  @Override
  Location getLocation();

  Map<Location, DataSenseElementInfo> getComponentInfoByLocation();

  Map<String, MetadataType> getGlobalBindings();

  Map<String, MetadataType> getFunctionBindings();
}
