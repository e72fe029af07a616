/*
 * Wraps a DataSenseProvider so that component metadata lookups go through a metadata cache
 * provider. Extensions, configuration, the expression language metadata service and the APIkit
 * metadata builder come straight from the wrapped provider. getDataSenseMetadataProvider wraps
 * whatever metadata provider the delegate returns in an inner class. Each of that class's three
 * lookups hands the cache provider the component and a supplier that calls the wrapped provider.
 * Inside the supplier a null from the wrapped provider becomes an exception, and any exception
 * reaching the wrapper is logged with the component location and turned into a null result.
 */
package org.mule.datasense.api.metadataprovider;

import java.util.Optional;
import java.util.Set;

import org.mule.datasenseapi.api.metadataprovider.DataSenseMetadataCacheProvider;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.apikit.metadata.api.MetadataBuilder;
import org.mule.runtime.ast.api.ComponentAst;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedDataSenseProvider implements DataSenseProvider {

  /**
   * Shared with the inner wrapper, which has no logger of its own.
   */
  final static transient Logger logger = LoggerFactory.getLogger(CachedDataSenseProvider.class);

  private final DataSenseMetadataCacheProvider dataSenseMetadataCacheProvider;
  /**
   * Source of everything this class does not cache. The inner wrapper keeps its own delegate
   * field, which shadows this one.
   */
  private final DataSenseProvider delegate;

  public CachedDataSenseProvider(DataSenseMetadataCacheProvider dataSenseMetadataCacheProvider,
                                 DataSenseProvider delegate) {
    this.delegate = delegate;
    this.dataSenseMetadataCacheProvider = dataSenseMetadataCacheProvider;
  }

  @Override
  public Set<ExtensionModel> getExtensions() {
    return delegate.getExtensions();
  }

  @Override
  public Optional<DataSenseMetadataProvider> getDataSenseMetadataProvider() {
    // A new wrapper is built on every call, and each wrapper shares only the cache provider. An
    // empty Optional from the delegate stays empty.
    return delegate.getDataSenseMetadataProvider()
        .map(dataSenseMetadataProvider -> new CachedDataSenseMetadataProvider(dataSenseMetadataProvider,
                                                                              dataSenseMetadataCacheProvider));
  }

  @Override
  public Optional<DataSenseConfiguration> getDataSenseConfiguration() {
    return delegate.getDataSenseConfiguration();
  }

  @Override
  public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
    return delegate.getExpressionLanguageMetadataService();
  }

  @Override
  public MetadataBuilder getApikitMetadataBuilder() {
    return delegate.getApikitMetadataBuilder();
  }

  private class CachedDataSenseMetadataProvider implements DataSenseMetadataProvider {

    /**
     * Holds the wrapped metadata provider, not the outer DataSenseProvider. Inside this class the
     * name delegate refers to this field.
     */
    private final DataSenseMetadataProvider delegate;
    private final DataSenseMetadataCacheProvider dataSenseMetadataCacheProvider;

    public CachedDataSenseMetadataProvider(DataSenseMetadataProvider delegate,
                                           DataSenseMetadataCacheProvider dataSenseMetadataCacheProvider) {
      this.delegate = delegate;
      this.dataSenseMetadataCacheProvider = dataSenseMetadataCacheProvider;
    }

    public DataSenseMetadataProvider getDelegate() {
      return this.delegate;
    }

    @Override
    public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentModelAst) {
      try {
        // The supplier turns a null from the wrapped provider into a RuntimeException, so the
        // cache provider never receives a null value. When the supplier runs is up to the cache
        // provider.
        return dataSenseMetadataCacheProvider.getOperationMetadata(componentModelAst,
                                                                   () -> Optional.ofNullable(getDelegate().getOperationMetadata(componentModelAst))
                                                                       .orElseThrow(() -> new RuntimeException(String
                                                                           .format("Failed to resolve operation metadata for component path %s.",
                                                                                   componentModelAst.getLocation()
                                                                                       .getLocation()))));
      } catch (Exception e) {
        // Catches failures from both the cache provider and the supplier. Callers therefore get a
        // null MetadataResult instead of an exception and must handle null.
        logger.error(String.format("Failed to resolve operation metadata for component path %s.",
                                   componentModelAst.getLocation().getLocation()),
                     e);
        return null;
      }
    }

    @Override
    public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentModelAst) {
      try {
        // Same pattern as operation metadata: a null from the wrapped provider becomes an
        // exception, which is logged and mapped to null below.
        return dataSenseMetadataCacheProvider.getSourceMetadata(componentModelAst,
                                                                () -> Optional.ofNullable(getDelegate().getSourceMetadata(componentModelAst))
                                                                    .orElseThrow(() -> new RuntimeException(String
                                                                        .format("Failed to resolve source metadata for component path %s.",
                                                                                componentModelAst.getLocation()
                                                                                    .getLocation()))));
      } catch (Exception e) {
        logger.error(String.format("Failed to resolve source metadata for component path %s.",
                                   componentModelAst.getLocation().getLocation()),
                     e);
        return null;
      }
    }

    @Override
    public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentModelAst) {
      try {
        // Metadata keys follow the same null-to-exception-to-null path as the two lookups above.
        return dataSenseMetadataCacheProvider.getMetadataKeys(componentModelAst,
                                                              () -> Optional.ofNullable(getDelegate().getMetadataKeys(componentModelAst))
                                                                  .orElseThrow(() -> new RuntimeException(String
                                                                      .format("Failed to resolve metadata keys for component path %s.",
                                                                              componentModelAst.getLocation()
                                                                                  .getLocation()))));
      } catch (Exception e) {
        logger.error(String.format("Failed to resolve metadata keys for component path %s.",
                                   componentModelAst.getLocation().getLocation()),
                     e);
        return null;
      }
    }
  }
}
