/*
 * Attaches an operation call to an AST node. The value is stored without a null check and returned
 * unchanged.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.model.operation.OperationCall;

public class OperationCallAnnotation implements AstNodeAnnotation {

  private OperationCall operationCall;

  public OperationCallAnnotation(OperationCall operationCall) {
    this.operationCall = operationCall;
  }

  public OperationCall getOperationCall() {
    return operationCall;
  }
}
