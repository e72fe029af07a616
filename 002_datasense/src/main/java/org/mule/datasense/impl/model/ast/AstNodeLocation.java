package org.mule.datasense.impl.model.ast;

import java.util.Objects;

import org.mule.runtime.api.component.location.ComponentLocation;

/**
 * Where a node comes from in the configuration. Two node locations are equal when they wrap equal
 * component locations.
 */
public class AstNodeLocation {

  private final ComponentLocation componentLocation;

  public AstNodeLocation(ComponentLocation componentLocation) {
    this.componentLocation = Objects.requireNonNull(componentLocation, "ComponentLocation not present.");
  }

  public ComponentLocation getComponentLocation() {
    return componentLocation;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return componentLocation.equals(((AstNodeLocation) o).componentLocation);
  }

  @Override
  public int hashCode() {
    return componentLocation.hashCode();
  }

  /**
   * "[file:line]:location", with "unknown" for a missing file and -1 for a missing line.
   */
  @Override
  public String toString() {
    return "[" + componentLocation.getFileName().orElse("unknown") + ":" + componentLocation.getLine().orElse(-1) + "]:"
        + componentLocation.getLocation();
  }
}
