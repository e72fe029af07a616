/*
 * Common contract for AST nodes: identity, name and location, double dispatch to an AstNodeVisitor
 * through accept, and a set of annotations queried by class.
 */
package org.mule.datasense.impl.model.ast;

import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.component.ComponentIdentifier;

public interface AstNode {

  ComponentIdentifier getIdentifier();

  String getName();

  AstNodeLocation getAstNodeLocation();

  <T> Object accept(AstNodeVisitor<T> astNodeVisitor, T visitorContext);

  Set<AstNodeAnnotation> getAnnotations();

  <T extends AstNodeAnnotation> Optional<T> getAnnotation(Class<T> annotationClass);

  <T extends AstNodeAnnotation> boolean isAnnotatedWith(Class<T> annotationClass);
}
