package org.mule.datasense.impl.model.annotations.metadata;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.runtime.api.meta.model.source.SourceModel;

/**
 * Attaches a source model to an AST node. The model is required and is never null.
 */
public class SourceModelAnnotation implements AstNodeAnnotation {

  private final SourceModel sourceModel;

  public SourceModelAnnotation(SourceModel sourceModel) {
    Preconditions.checkNotNull(sourceModel);
    this.sourceModel = sourceModel;
  }

  public SourceModel getSourceModel() {
    return sourceModel;
  }
}
