/*
 * Carries function type bindings on an AST node. The value is stored without a null check and
 * returned unchanged by the getter.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.metadata.message.api.el.TypeBindings;

public class FunctionBindingsAnnotation implements AstNodeAnnotation {

  private final TypeBindings functionBindings;

  public FunctionBindingsAnnotation(TypeBindings functionBindings) {
    this.functionBindings = functionBindings;
  }

  public TypeBindings getFunctionBindings() {
    return functionBindings;
  }
}
