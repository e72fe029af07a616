package org.mule.datasenseapi.api;

import org.mule.runtime.api.component.location.Location;

/**
 * Resolution around the component at a location. A flow location covers the whole flow.
 */
public class ComponentResolutionScope implements DataSenseResolutionScope {

  private final Location location;

  public ComponentResolutionScope(Location location) {
    this.location = location;
  }

  public Location getLocation() {
    return location;
  }

  /**
   * The location's path, as resolution messages print it.
   */
  @Override
  public String toString() {
    return String.valueOf(location);
  }
}
