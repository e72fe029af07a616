/*
 * For nodes whose component model carries an OperationModel, records that model on the node and
 * fills the node's shared OperationCallBuilder from the XML DSL. The target, target value and
 * output MIME type are copied from the component first. An OperationCallDslElementModelVisitor
 * then adds the name, inputs, errors and return type. If the visitor saw any dynamic type, the
 * node gets a HasDynamicMetadataAnnotation carrying the missing required metadata key parts; nodes
 * without an OperationModel are untouched.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.OperationModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.util.extension.ExtensionUtils;
import org.mule.runtime.api.meta.model.operation.OperationModel;

public class StaticDslOperationAnnotator extends StaticDslBaseAnnotator {

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    messageProcessorNode.getComponentModel().getModel(OperationModel.class).ifPresent(operationModel -> {

      messageProcessorNode.annotate(new OperationModelAnnotation(operationModel));

      // getOrCreateAnnotation reuses a builder that earlier annotators left on the node or adds a
      // new one, so all of them write into the same builder.
      OperationCallBuilder operationCallBuilder =
          ((OperationCallBuilderAnnotation) messageProcessorNode.getOrCreateAnnotation(OperationCallBuilderAnnotation.class,
                                                                                       OperationCallBuilderAnnotation::new))
                                                                                           .getOperationCallBuilder();

      // The target value is read only when a target exists, so a target value without a target is
      // ignored.
      ExtensionUtils.findTarget(messageProcessorNode.getComponentModel()).ifPresent(target -> {
        operationCallBuilder.target(target);
        ExtensionUtils.findTargetValue(messageProcessorNode.getComponentModel())
            .ifPresent(expression -> operationCallBuilder.targetValue(expression));
      });

      // Extract the mimeType from the xml dsl
      ExtensionUtils.findOutputMimeType(messageProcessorNode.getComponentModel())
          .ifPresent(outputMimeType -> operationCallBuilder.outputMimeType(outputMimeType));

      OperationCallDslElementModelVisitor dslElementModelVisitor = new OperationCallDslElementModelVisitor(operationCallBuilder);
      // The visitor's unchecked get() on the OperationModel holds here because this code runs only
      // inside ifPresent for that model.
      dslElementModelVisitor.visitOperationModel(messageProcessorNode.getComponentModel());


      // Without any dynamic output, attributes or parameter, no dynamic-metadata annotation is
      // added, even if key parts are missing.
      if (dslElementModelVisitor.isHasDynamicType()) {
        messageProcessorNode
            .annotate(new HasDynamicMetadataAnnotation(dslElementModelVisitor.isIncompleteForDynamicMetadata()));
      }
    });
  }

}
