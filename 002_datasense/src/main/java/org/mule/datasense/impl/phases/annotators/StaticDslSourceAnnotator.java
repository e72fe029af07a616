/*
 * For nodes whose component model carries a SourceModel, records that model on the node and fills
 * the node's shared OperationCallBuilder from the XML DSL. The output MIME type is copied from the
 * component. OperationCallDslElementModelVisitor then adds the name, the inputs for parameters
 * declared by the source's groups, the errors and the return type. If any dynamic type was seen,
 * the node gets a HasDynamicMetadataAnnotation with the missing required metadata key parts.
 */
package org.mule.datasense.impl.phases.annotators;

import org.mule.datasense.impl.model.annotations.HasDynamicMetadataAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.metadata.SourceModelAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.util.extension.ExtensionUtils;
import org.mule.runtime.api.meta.model.source.SourceModel;

public class StaticDslSourceAnnotator extends StaticDslBaseAnnotator {


  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {


    messageProcessorNode.getComponentModel().getModel(SourceModel.class).ifPresent(sourceModel -> {

      messageProcessorNode.annotate(new SourceModelAnnotation(sourceModel));
      // Reuses an OperationCallBuilderAnnotation already on the node or creates one, so this
      // annotator and later ones share one builder.
      OperationCallBuilder operationCallBuilder =
          ((OperationCallBuilderAnnotation) messageProcessorNode
              .getOrCreateAnnotation(OperationCallBuilderAnnotation.class,
                                     OperationCallBuilderAnnotation::new))
                                                                                         .getOperationCallBuilder();
      OperationCallDslElementModelVisitor dslElementModelVisitor = new OperationCallDslElementModelVisitor(operationCallBuilder);

      // Extract the mimeType from the xml dsl
      ExtensionUtils.findOutputMimeType(messageProcessorNode.getComponentModel())
          .ifPresent(outputMimeType -> operationCallBuilder.outputMimeType(outputMimeType));

      // Runs only inside ifPresent on the SourceModel, which the visitor's unchecked get()
      // requires.
      dslElementModelVisitor.visitSourceModel(messageProcessorNode.getComponentModel());

      // The list passed here is always computed by visitSourceModel, and it is empty when no
      // required key part is missing.
      if (dslElementModelVisitor.isHasDynamicType()) {
        messageProcessorNode
            .annotate(new HasDynamicMetadataAnnotation(dslElementModelVisitor.isIncompleteForDynamicMetadata()));
      }

    });

  }

}
