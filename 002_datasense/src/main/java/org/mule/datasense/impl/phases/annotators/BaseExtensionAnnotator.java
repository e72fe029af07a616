package org.mule.datasense.impl.phases.annotators;

import java.util.Optional;

import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

/**
 * Fills the node's operation call from an extension component model. Subclasses decide where the
 * model comes from. Nodes visited outside a flow are left untouched.
 */
public abstract class BaseExtensionAnnotator extends BaseOperationCallBuilderAnnotator {

  /**
   * The model describing the node's component, or empty when there is none.
   */
  protected abstract Optional<ComponentModel> resolveComponentModel(MessageProcessorNode messageProcessorNode,
                                                                    AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext,
                                                                    DataSenseProviderResolver dataSenseProviderResolver,
                                                                    ComponentAst componentModel);

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    if (!annotatingMuleAstVisitorContext.getAnnotation(MuleFlowAnnotation.class).isPresent()) {
      return;
    }
    ComponentAst componentAst = messageProcessorNode.getComponentModel();
    resolveComponentModel(messageProcessorNode, annotatingMuleAstVisitorContext,
                          annotatingMuleAstVisitorContext.getDataSenseProviderResolver(), componentAst)
                              .ifPresent(componentModel -> {
                                annotatingMuleAstVisitorContext.logger()
                                    .debug("Component model resolved: " + componentModel.getName());
                                boolean hasDynamicType = fillOperationCall(messageProcessorNode, componentAst, componentModel);
                                if (hasDynamicType && !messageProcessorNode.isAnnotatedWith(HasDynamicMetadataAnnotation.class)) {
                                  messageProcessorNode.annotate(new HasDynamicMetadataAnnotation());
                                }
                              });
  }

  /**
   * Sets the name, one input per parameter of the model and, for models with an output, the
   * returned message. A later step overrides the types an earlier step set for the same input.
   *
   * @return whether any parameter or output of the model is dynamic
   */
  private boolean fillOperationCall(MessageProcessorNode messageProcessorNode, ComponentAst componentAst,
                                    ComponentModel componentModel) {
    OperationCallBuilder operationCallBuilder = getOperationCallBuilder(messageProcessorNode);
    operationCallBuilder.name(componentModel.getName());
    boolean hasDynamicType = false;
    for (ParameterModel parameterModel : componentModel.getAllParameterModels()) {
      hasDynamicType |= parameterModel.hasDynamicType();
      Optional<Either<String, Object>> value = findParameterValue(componentAst, parameterModel.getName());
      operationCallBuilder.input(parameterModel.getName(), input -> {
        input.parameter(parameterBuilder -> parameterBuilder.name(parameterModel.getName()).type(parameterModel.getType()));
        value.ifPresent(v -> input.argument(inputArgumentBuilder -> {
          // As in the DSL annotators: an expression is both expression and value, a literal is a
          // value only when it is a String.
          v.applyLeft(expression -> {
            inputArgumentBuilder.expression(expression);
            inputArgumentBuilder.value(expression);
          });
          v.applyRight(literal -> {
            if (literal instanceof String) {
              inputArgumentBuilder.value((String) literal);
            }
          });
        }));
      });
    }
    if (componentModel instanceof HasOutputModel) {
      HasOutputModel hasOutputModel = (HasOutputModel) componentModel;
      MessageMetadataTypeBuilder messageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();
      Optional.ofNullable(hasOutputModel.getOutput().getType()).ifPresent(messageMetadataTypeBuilder::payload);
      Optional.ofNullable(hasOutputModel.getOutputAttributes().getType()).ifPresent(messageMetadataTypeBuilder::attributes);
      operationCallBuilder.returnType(messageMetadataTypeBuilder.build());
      hasDynamicType |= hasOutputModel.getOutput().hasDynamicType() || hasOutputModel.getOutputAttributes().hasDynamicType();
    }
    return hasDynamicType;
  }

  /**
   * The value set in the DSL for the named parameter, matched by name so that a model obtained
   * elsewhere still finds the parameters of the component.
   */
  private Optional<Either<String, Object>> findParameterValue(ComponentAst componentAst, String parameterName) {
    for (ComponentParameterAst componentParameterAst : componentAst.getParameters()) {
      if (componentParameterAst.getModel() != null && parameterName.equals(componentParameterAst.getModel().getName())) {
        Either<String, Object> value = componentParameterAst.getValue();
        return Optional.ofNullable(value);
      }
    }
    return Optional.empty();
  }
}
