/*
 * Wraps a non-null OperationModel so it can be attached to an AST node. The constructor rejects
 * null with Guava's checkNotNull, so getOperationModel never returns null.
 */
package org.mule.datasense.impl.model.annotations.metadata;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.runtime.api.meta.model.operation.OperationModel;

public class OperationModelAnnotation implements AstNodeAnnotation {

  private final OperationModel operationModel;

  public OperationModelAnnotation(OperationModel operationModel) {
    Preconditions.checkNotNull(operationModel);
    this.operationModel = operationModel;
  }

  public OperationModel getOperationModel() {
    return operationModel;
  }
}
