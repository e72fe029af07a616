package org.mule.datasense.impl.phases.annotators;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.datasense.impl.model.annotations.FunctionBindingsAnnotation;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.metadata.api.builder.FunctionTypeBuilder;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.function.FunctionModel;

/**
 * Binds the functions of every extension so expressions can call them. The functions of an
 * extension form a module named after the extension's DSL prefix.
 */
public class FunctionBindingsAnnotator extends BaseAnnotator {

  @Override
  public void annotate(MuleApplicationNode muleApplicationNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    Set<ExtensionModel> extensionModels =
        annotatingMuleAstVisitorContext.getDataSenseProviderResolver().getDataSenseProvider().getExtensions();
    TypeBindings.Builder typeBindingsBuilder = TypeBindings.builder();
    registerExtensionFunctions(typeBindingsBuilder, extensionModels);
    muleApplicationNode.annotate(new FunctionBindingsAnnotation(typeBindingsBuilder.build()));
  }

  /**
   * Each function becomes a function type with the parameters of its model, in order, and the
   * output type when the model declares one.
   */
  void registerExtensionFunctions(TypeBindings.Builder typeBindingsBuilder, Set<ExtensionModel> extensionModels) {
    extensionModels.forEach(extensionModel -> {
      String prefix = extensionModel.getXmlDslModel().getPrefix();
      List<FunctionModel> functionModels = extensionModel.getFunctionModels();
      if (functionModels.isEmpty()) {
        return;
      }
      ModuleDefinition.Builder moduleBuilder = typeBindingsBuilder.module(prefix);
      functionModels.forEach(functionModel -> {
        FunctionTypeBuilder functionTypeBuilder = TypesHelper.getTypeBuilder().functionType();
        functionModel.getAllParameterModels()
            .forEach(parameterModel -> functionTypeBuilder.addParameterOf(parameterModel.getName(), parameterModel.getType()));
        Optional.ofNullable(functionModel.getOutput().getType()).ifPresent(functionTypeBuilder::returnType);
        moduleBuilder.addElement(functionModel.getName(), functionTypeBuilder.build());
      });
    });
  }
}
