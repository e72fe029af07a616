/*
 * Annotation that attaches a `ComponentPath` to an AST node and hands the same instance back
 * through its getter.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.api.ComponentPath;
import org.mule.datasense.impl.model.ast.AstNodeAnnotation;

public class ComponentPathAnnotation implements AstNodeAnnotation {

  private final ComponentPath componentPath;

  public ComponentPathAnnotation(ComponentPath componentPath) {
    this.componentPath = componentPath;
  }

  public ComponentPath getComponentPath() {
    return componentPath;
  }
}
