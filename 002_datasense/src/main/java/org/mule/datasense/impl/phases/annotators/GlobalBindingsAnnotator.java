/*
 * Takes the GlobalBindingMetadataTypes from the provider resolver and builds one binding for each
 * of nine global names. Both the types and the built bindings are kept on the application node.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.annotations.GlobalBindingsAnnotation;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.GlobalBindingMetadataTypes;
import org.mule.metadata.message.api.el.TypeBindings;

/**
 * Binds the global names every expression can use (mule, server, app, flow, ...) to their types
 * and stores them on the application node.
 */
public class GlobalBindingsAnnotator extends BaseAnnotator {

  /**
   * Works on the application node rather than on message processors, so the bindings sit at the
   * root where expression typing can find them.
   */
  @Override
  public void annotate(MuleApplicationNode muleApplicationNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    // One object supplies every global type, so all nine bindings come from the same resolver.
    GlobalBindingMetadataTypes globalBindingMetadataTypes =
        annotatingMuleAstVisitorContext.getDataSenseProviderResolver().getGlobalBindingMetadataTypes();
    // The string is the name an expression uses. A new global needs both a binding here and a type
    // from GlobalBindingMetadataTypes.
    TypeBindings typeBindings = TypeBindings.builder()
        .addBinding("mule", globalBindingMetadataTypes.muleType())
        .addBinding("server", globalBindingMetadataTypes.serverType())
        .addBinding("app", globalBindingMetadataTypes.appType())
        .addBinding("flow", globalBindingMetadataTypes.flowType())
        .addBinding("correlationId", globalBindingMetadataTypes.correlationIdType())
        .addBinding("authentication", globalBindingMetadataTypes.authenticationType())
        .addBinding("dataType", globalBindingMetadataTypes.dataTypeType())
        .addBinding("itemSequenceInfo", globalBindingMetadataTypes.itemSequenceInfoType())
        .addBinding("error", globalBindingMetadataTypes.errorType())
        .build();
    // The annotation keeps the raw types alongside the built bindings, so later steps can use
    // either.
    muleApplicationNode.annotate(new GlobalBindingsAnnotation(globalBindingMetadataTypes, typeBindings));
  }
}
