/*
 * Attaches a required type-resolver component identifier to an AST node.
 */
package org.mule.datasense.impl.model.annotations;

import com.google.common.base.Preconditions;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.runtime.api.component.ComponentIdentifier;

public class TypeResolverAnnotation implements AstNodeAnnotation {

  private ComponentIdentifier typeResolver;

  public TypeResolverAnnotation(ComponentIdentifier typeResolver) {
    // A null identifier throws NullPointerException, so getTypeResolver never returns null.
    Preconditions.checkNotNull(typeResolver);
    this.typeResolver = typeResolver;
  }

  public ComponentIdentifier getTypeResolver() {
    return typeResolver;
  }
}
