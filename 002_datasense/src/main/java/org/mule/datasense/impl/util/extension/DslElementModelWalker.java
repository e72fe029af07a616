package org.mule.datasense.impl.util.extension;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.config.api.dsl.model.DslElementModel;

/**
 * Walker that dispatches {@link DslElementModel}s to a {@link DslElementModelVisitor}.
 *
 */
public class DslElementModelWalker {

  /**
   * Invokes the matching {@code DslElementModelVisitor#visit...()} method depending on the
   * {@link DslElementModel#getModel()} behind the given {@link DslElementModel}.
   *
   * @param dslElementModel the {@link DslElementModel} to dispatch.
   * @param dslElementModelVisitor the {@link DslElementModelVisitor} to work with.
   */
  public void walkDslElementModel(DslElementModel dslElementModel, DslElementModelVisitor dslElementModelVisitor) {
    // Passing this walker lets visitors dispatch nested elements back through it.
    Object model = dslElementModel.getModel();

    // The first matching check wins, so a model implementing several of these types gets only one
    // visit. Models of any other type, including null, are silently skipped.
    if (model instanceof OperationModel) {
      dslElementModelVisitor.visitOperationModel(dslElementModel, this);
    } else if (model instanceof SourceModel) {
      dslElementModelVisitor.visitSourceModel(dslElementModel, this);
    } else if (model instanceof ParameterGroupModel) {
      dslElementModelVisitor.visitParameterGroupModel(dslElementModel, this);
    } else if (model instanceof ParameterModel) {
      dslElementModelVisitor.visitParameterModel(dslElementModel, this);
    } else if (model instanceof MetadataType) {
      dslElementModelVisitor.visitMetadataType(dslElementModel, this);
    }
  }

}
