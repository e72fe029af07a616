package org.mule.datasenseapi.api.metadataprovider;

import java.util.concurrent.Callable;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Caches runtime metadata per component. On a miss the cache calls the loader and keeps what it
 * returns; a loader that throws leaves nothing cached.
 */
public interface DataSenseMetadataCacheProvider {

  MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst,
                                                      Callable<MetadataResult<OperationModel>> loader);

  MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst, Callable<MetadataResult<SourceModel>> loader);

  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst,
                                                        Callable<MetadataResult<MetadataKeysContainer>> loader);
}
