/*
 * Feeds a node's pending operation call with the function signature from an extension operation
 * type declaration, when the DataSense provider resolver finds one for the node's component model.
 * Each function parameter becomes an input with the same name and type. The function's return
 * type, when present, is passed to the builder, and the node is marked with a
 * HasDynamicMetadataAnnotation. A node lacking either an OperationCallBuilderAnnotation or a
 * declaration is left unchanged.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.metadata.api.model.FunctionType;

public class OperationCallCustomizerAnnotator extends BaseOperationCallBuilderAnnotator {

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    messageProcessorNode.getAnnotation(OperationCallBuilderAnnotation.class)
        .ifPresent(operationCallBuilderAnnotation -> {
          OperationCallBuilder operationCallBuilder = operationCallBuilderAnnotation.getOperationCallBuilder();

          annotatingMuleAstVisitorContext.getDataSenseProviderResolver()
              .findExtensionOperationTypeDeclaration(messageProcessorNode.getComponentModel())
              .ifPresent(extensionOperationTypeDeclaration -> {
                FunctionType functionType = extensionOperationTypeDeclaration.getFunctionType();

                extensionOperationTypeDeclaration.getFunctionType().getParameters().forEach(functionParameter -> {
                  // Inputs are keyed by parameter name and carry only a parameter name and type,
                  // with no argument.
                  operationCallBuilder.input(functionParameter.getName(), input -> {
                    input.parameter(parameterBuilder -> {
                      parameterBuilder.name(functionParameter.getName());
                      parameterBuilder.type(functionParameter.getType());
                    });
                  });
                });

                // With no declared return type the builder's return type is left as earlier
                // annotators set it.
                functionType.getReturnType()
                    .ifPresent(operationCallBuilder::returnType);

                // The no-argument annotation is added whenever a declaration is found, even one
                // with no parameters and no return type.
                messageProcessorNode.annotate(new HasDynamicMetadataAnnotation());
              });
        });
  }
}
