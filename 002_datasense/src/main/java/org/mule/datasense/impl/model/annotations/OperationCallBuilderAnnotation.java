/*
 * Gives each annotated node its own OperationCallBuilder, created at construction.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;

public class OperationCallBuilderAnnotation implements AstNodeAnnotation {

  private OperationCallBuilder operationCallBuilder;

  public OperationCallBuilderAnnotation() {
    operationCallBuilder = new OperationCallBuilder();
  }

  /**
   * Returns the same mutable builder every time, so everything done through it accumulates in this
   * annotation.
   */
  public OperationCallBuilder getOperationCallBuilder() {
    return operationCallBuilder;
  }
}
