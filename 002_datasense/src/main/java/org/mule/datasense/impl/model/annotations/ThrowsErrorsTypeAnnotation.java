/*
 * Keeps the set of error models by reference, without copying or a null check. Later changes to
 * that set show through getErrors.
 */
package org.mule.datasense.impl.model.annotations;

import java.util.Set;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * Records the errors a node may throw.
 */
public class ThrowsErrorsTypeAnnotation implements AstNodeAnnotation {

  private final Set<ErrorModel> errors;

  public ThrowsErrorsTypeAnnotation(Set<ErrorModel> errors) {
    this.errors = errors;
  }

  public Set<ErrorModel> getErrors() {
    return errors;
  }
}
