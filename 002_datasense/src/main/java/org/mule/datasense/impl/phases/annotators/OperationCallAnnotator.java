/*
 * Builds an OperationCallAnnotation for non-root message processors from the OperationCallBuilder
 * gathered on the node. annotate picks one of two paths. A node with no TypeResolverAnnotation
 * always goes through annotateOperationCall and is tagged with the generic operation-call
 * resolver. A node that already has a resolver goes through it only when its identifier is in the
 * three-entry allow-list, and it keeps its resolver. Both paths first hand the node to
 * OperationAnnotator or SourceAnnotator by component model type and then build the call. Calls
 * whose return message has an empty or void payload and attributes also get a
 * VoidOperationAnnotation.
 */
package org.mule.datasense.impl.phases.annotators;

import java.util.Arrays;
import java.util.List;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.OperationCallAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallBuilderAnnotation;
import org.mule.datasense.impl.model.annotations.TypeResolverAnnotation;
import org.mule.datasense.impl.model.annotations.VoidOperationAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.model.operation.OperationCallBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.VoidType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.runtime.api.component.ComponentIdentifier;

public class OperationCallAnnotator extends BaseAnnotator {

  /**
   * Membership relies on ComponentIdentifier equality against the fixed list below.
   */
  private static boolean isAllowListedOperation(MessageProcessorNode messageProcessorNode) {
    return allowListedOperations.contains(messageProcessorNode.getComponentIdentifier());
  }

  private static final List<ComponentIdentifier> allowListedOperations =
      Arrays.asList(DefaultDataSense.COMPONENT_IDENTIFIER_SET_PAYLOAD,
                    DefaultDataSense.COMPONENT_IDENTIFIER_SET_VARIABLE,
                    DefaultDataSense.COMPONENT_IDENTIFIER_SET_PAYLOAD_ATTRIBUTES);

  /**
   * Both delegate annotators are created once per instance and reused for every node this
   * annotator visits.
   */
  private final SourceAnnotator sourceAnnotator = new SourceAnnotator();
  private final OperationAnnotator opAnn = new OperationAnnotator();

  @Override
  public void annotate(MessageProcessorNode messageProcessorNode,
                       AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    // Root message processor nodes are skipped entirely and get no call or resolver from here.
    if (!messageProcessorNode.isRootMessageProcessorNode()) {
      // Passing the operation-call identifier here makes it the node's type resolver, because the
      // node has none yet.
      if (!messageProcessorNode.getAnnotation(TypeResolverAnnotation.class).isPresent()) {
        // nodes without a type resolver are resolved as operation calls
        annotateOperationCall(messageProcessorNode, annotatingMuleAstVisitorContext,
                              DefaultDataSense.COMPONENT_IDENTIFIER_OPERATION_CALL);
      } else {
        // A node with its own resolver but outside the allow-list gets no operation call at all.
        if (isAllowListedOperation(messageProcessorNode)) {
          annotateOperationCall(messageProcessorNode, annotatingMuleAstVisitorContext);
        }
      }
    }
  }

  private void annotateOperationCall(MessageProcessorNode messageProcessorNode,
                                     AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext,
                                     ComponentIdentifier typeResolver) {
    // The delegate runs before the builder annotation is read below, so anything it puts on the
    // builder is included in the built call. A node with no component model type, or any other
    // type, goes straight to building.
    messageProcessorNode.getComponentModelType().ifPresent(componentModelType -> {
      switch (componentModelType) {
        case MESSAGE_PROCESSOR_NODE:
          opAnn.annotate(messageProcessorNode, annotatingMuleAstVisitorContext);
          break;
        case MESSAGE_SOURCE_NODE:
          sourceAnnotator.annotate(messageProcessorNode, annotatingMuleAstVisitorContext);
          break;

        default:
          // do nothing
      }
    });

    // Without an OperationCallBuilderAnnotation nothing is added, so on the no-resolver path the
    // node also stays without a type resolver.
    messageProcessorNode.getAnnotation(OperationCallBuilderAnnotation.class)
        .ifPresent(operationCallBuilderAnnotation -> {
          OperationCallBuilder operationCallBuilder = operationCallBuilderAnnotation.getOperationCallBuilder();
          OperationCall operationCall = operationCallBuilder.build();

          if (isVoidOperation(operationCall)) {
            messageProcessorNode.annotate(new VoidOperationAnnotation());
          }
          messageProcessorNode.annotate(new OperationCallAnnotation(operationCall));
          // The null check lets the allow-listed path reuse this method without replacing the
          // node's existing resolver.
          if (typeResolver != null) {
            messageProcessorNode.annotate(new TypeResolverAnnotation(typeResolver));
          }
        });
  }

  private void annotateOperationCall(MessageProcessorNode messageProcessorNode,
                                     AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext) {
    annotateOperationCall(messageProcessorNode, annotatingMuleAstVisitorContext, null);
  }

  /**
   * Returns true only for a MessageMetadataType whose payload and attributes are each absent or
   * VoidType. For example, a VoidType payload with no attributes gives true, a string payload with
   * no attributes gives false, and any non-message return type gives false.
   */
  private boolean isVoidOperation(OperationCall operationCall) {
    boolean result = false;
    MetadataType returnType = operationCall.getReturnType();
    if (returnType instanceof MessageMetadataType) {
      MessageMetadataType messageMetadataType = (MessageMetadataType) returnType;
      result =
          (!messageMetadataType.getPayloadType().isPresent()
              || messageMetadataType.getPayloadType().get() instanceof VoidType)
              && (!messageMetadataType.getAttributesType().isPresent()
                  || messageMetadataType.getAttributesType().get() instanceof VoidType);
    }
    return result;
  }

}
