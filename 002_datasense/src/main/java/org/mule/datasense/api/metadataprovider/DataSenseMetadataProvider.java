/*
 * Per-component metadata lookups for operation metadata, source metadata and metadata keys, each
 * keyed by the component's AST node. CachedDataSenseProvider wraps implementations so results pass
 * through a cache and failures come back as null.
 */
package org.mule.datasense.api.metadataprovider;

import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;

public interface DataSenseMetadataProvider {

  MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentModelAst);

  MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentModelAst);

  MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentModelAst);

}
