/*
 * Turns a set of JSON strings into an extensions provider. Each string is deserialized into an
 * ExtensionModel, and the collected models are handed to DefaultExtensionsProvider. One serializer
 * is created for each create call and is shared by all strings.
 */
package org.mule.datasense.api.metadataprovider;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.datasenseapi.api.metadataprovider.DefaultExtensionsProvider;
import org.mule.datasenseapi.api.metadataprovider.ExtensionsProvider;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.extension.api.persistence.ExtensionModelJsonSerializer;

/**
 * Builds an extensions provider from serialized extension models, one JSON document each.
 */
public class ExtensionsProviderFromJson {

  public ExtensionsProviderFromJson() {}

  public ExtensionsProvider create(Set<String> extensionModelsJson) {
    ExtensionModelJsonSerializer extensionModelJsonSerializer = new ExtensionModelJsonSerializer();
    // LinkedHashSet keeps the input set's iteration order and drops any model equal to one already
    // added. An empty input gives a provider with no extensions.
    Set<ExtensionModel> extensionModels = new LinkedHashSet<>();
    extensionModelsJson.forEach(extensionModelJson -> extensionModels.add(extensionModelJsonSerializer.deserialize(extensionModelJson)));
    return new DefaultExtensionsProvider(extensionModels);
  }
}
