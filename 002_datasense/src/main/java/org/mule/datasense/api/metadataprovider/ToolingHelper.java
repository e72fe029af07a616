/*
 * Static entry point for building type bindings from an event type plus global and function
 * bindings. It forwards all three arguments unchanged to TypeBindingUtils.getTypeBindings and adds
 * no logic.
 */
package org.mule.datasense.api.metadataprovider;

import java.util.Map;

import org.mule.datasense.impl.util.bindings.TypeBindingUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.TypeBindings;

public class ToolingHelper {

  public static TypeBindings resolveTypeBindings(MetadataType muleEventMedataType,
                                                 Map<String, MetadataType> globalBindings,
                                                 Map<String, MetadataType> functionBindings) {
    return TypeBindingUtils.getTypeBindings(muleEventMedataType, globalBindings, functionBindings);
  }
}
