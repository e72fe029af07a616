/*
 * Pairs global binding metadata types with type bindings in one AST node annotation.
 */
package org.mule.datasense.impl.model.annotations;

import org.mule.datasense.impl.model.ast.AstNodeAnnotation;
import org.mule.datasense.impl.phases.typing.resolver.GlobalBindingMetadataTypes;
import org.mule.metadata.message.api.el.TypeBindings;

public class GlobalBindingsAnnotation implements AstNodeAnnotation {

  private final GlobalBindingMetadataTypes globalBindingMetadataTypes;
  private final TypeBindings typeBindings;

  /**
   * Neither argument is checked, so either getter may return null if null was passed. Both values
   * are fixed once constructed.
   */
  public GlobalBindingsAnnotation(GlobalBindingMetadataTypes globalBindingMetadataTypes, TypeBindings typeBindings) {
    this.globalBindingMetadataTypes = globalBindingMetadataTypes;
    this.typeBindings = typeBindings;
  }

  public TypeBindings getTypeBindings() {
    return typeBindings;
  }

  public GlobalBindingMetadataTypes getGlobalBindingMetadataTypes() {
    return globalBindingMetadataTypes;
  }
}
