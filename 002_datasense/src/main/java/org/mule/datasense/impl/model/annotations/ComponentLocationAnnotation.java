package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.util.LocationUtils;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;

/**
 * Records the configuration location of a node.
 */
public class ComponentLocationAnnotation implements AstNodeAnnotation {

  private final ComponentLocation componentLocation;

  public ComponentLocationAnnotation(ComponentLocation componentLocation) {
    this.componentLocation = componentLocation;
  }

  public ComponentLocation getComponentLocation() {
    return componentLocation;
  }

  /**
   * The same location as a Location, parsed from its path.
   */
  public Location getLocation() {
    return LocationUtils.valueOf(componentLocation.getLocation());
  }
}
