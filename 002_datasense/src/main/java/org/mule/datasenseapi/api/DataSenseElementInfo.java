package org.mule.datasenseapi.api;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;

/**
 * The types resolved for one element of the application. Every type is optional, as resolution
 * may not reach it.
 */
public interface DataSenseElementInfo {

  Location getLocation();

  /**
   * The event type the element uses.
   */
  Optional<MetadataType> getInput();

  /**
   * The event type the element defines.
   */
  Optional<MetadataType> getOutput();

  /**
   * The event type that reaches the element.
   */
  Optional<MetadataType> getIncoming();

  /**
   * The event type expected after the element.
   */
  Optional<MetadataType> getExpected();

  /**
   * The event type that leaves the element.
   */
  Optional<MetadataType> getResult();

  /**
   * The event type the element expects to receive.
   */
  Optional<MetadataType> getExpectedInput();

  Optional<MetadataType> getActualInput();

  Optional<MetadataType> getActualOutput();

  Optional<MetadataType> getExpectedOutput();
}
