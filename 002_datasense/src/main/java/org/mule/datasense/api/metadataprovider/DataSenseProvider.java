/*
 * Supplies what type resolution draws on: extension models, an optional metadata provider and
 * configuration, the expression language metadata service and the APIkit metadata builder.
 * CachedDataSenseProvider wraps implementations to cache only the metadata lookups.
 */
package org.mule.datasense.api.metadataprovider;

import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.MetadataBuilder;

public interface DataSenseProvider {

  Set<ExtensionModel> getExtensions();

  public Optional<DataSenseMetadataProvider> getDataSenseMetadataProvider();

  public Optional<DataSenseConfiguration> getDataSenseConfiguration();

  public ExpressionLanguageMetadataService getExpressionLanguageMetadataService();

  public MetadataBuilder getApikitMetadataBuilder();

}
