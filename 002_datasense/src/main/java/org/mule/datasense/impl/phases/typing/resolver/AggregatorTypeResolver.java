/*
 * Types an aggregator scope by building an inner event whose payload is an array of the type of
 * its content expression and whose attributes are aggregator attributes. That inner type is stored
 * as an InnerUsesTypeAnnotation, which AggregatorListenerTypeResolver reads to type listeners that
 * name this aggregator. Each nested processor is typed against the input event overridden by that
 * inner type. The aggregator's own resolve returns an empty EventType, and its isPropagates and
 * isSequential overrides give the structural base class true and false.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.model.annotations.InnerUsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.util.ExpressionLanguageUtils;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class AggregatorTypeResolver extends StructuralNodeTypeResolver {

  /**
   * Read from the "Aggregator config" parameter group.
   */
  private static final String PARAMETER_CONTENT = "content";
  /**
   * Loaded through this resolver's class loader; if the class cannot be turned into a type, a
   * hand-built object type is used instead.
   */
  private static final String AGGREGATOR_ATTRIBUTES_CLASS = "org.mule.extension.aggregator.internal.routes.AggregatorAttributes";

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }

  /**
   * A left value of the content parameter is treated as an expression and typed against the input
   * event and the context's type bindings, and the metadata service's warnings and errors are
   * reported at this node's location. A right value is mapped to null, so it supplies no element
   * type, and a missing component model also gives an empty result.
   */
  private Optional<MetadataType> resolveInnerElementType(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                                         TypingMuleAstVisitorContext visitorContext) {

    return Optional.ofNullable(messageProcessorNode.getComponentModel())
        .flatMap(componentModel -> getContentParameterValue(messageProcessorNode)
            .mapLeft(expression -> ExpressionLanguageUtils
                .resolveExpressionType(expression,
                                       inputEventType,
                                       visitorContext.getTypeBindings(),
                                       visitorContext.getExpressionLanguageMetadataService(),
                                       new ExpressionLanguageMetadataService.MessageCallback() {

                                         @Override
                                         public void warning(String message,
                                                             ExpressionLanguageMetadataService.MessageLocation messageLocation) {
                                           visitorContext.getAstNotification().reportWarning(
                                                                                             messageProcessorNode.getAstNodeLocation(),
                                                                                             NotificationMessages.MSG_SCRIPTING_LANGUAGE_WARNING(expression,
                                                                                                                                                 message));
                                         }

                                         @Override
                                         public void error(String message,
                                                           ExpressionLanguageMetadataService.MessageLocation messageLocation) {
                                           visitorContext.getAstNotification().reportError(
                                                                                           messageProcessorNode.getAstNodeLocation(),
                                                                                           NotificationMessages.MSG_SCRIPTING_LANGUAGE_ERROR(expression,
                                                                                                                                             message));
                                         }
                                       }))
            .mapRight(dataWeaveContent -> null)
            .getValue());
  }

  /**
   * A null node gives Either.empty(). Otherwise the raw parameter value is returned, so the caller
   * decides how to treat the left and right sides.
   */
  private Either<String, String> getContentParameterValue(MessageProcessorNode messageProcessorNode) {
    if (messageProcessorNode == null) {
      return Either.empty();
    }
    return messageProcessorNode.getComponentModel().getParameter("Aggregator config",
                                                                 PARAMETER_CONTENT)
        .getValue();
  }

  /**
   * Public and static so other code can share the same attributes type.
   */
  public static MetadataType aggregatorAttributesType() {
    return TypesHelper
        .getTypeFromJavaClass(AGGREGATOR_ATTRIBUTES_CLASS, AggregatorTypeResolver.class.getClassLoader())
        .orElse(fallbackAggregatorAttributesType());
  }

  /**
   * An object with groupId as a string, firstValueArrivalTime and lastValueArrivalTime as numbers,
   * and groupComplete as a boolean.
   */
  private static MetadataType fallbackAggregatorAttributesType() {
    BaseTypeBuilder aggregatorAttributesTypeBuilder = TypesHelper.getTypeBuilder();
    ObjectTypeBuilder typeBuilder = aggregatorAttributesTypeBuilder.objectType();
    typeBuilder.addField().key("groupId").value().stringType();
    typeBuilder.addField().key("firstValueArrivalTime").value().numberType();
    typeBuilder.addField().key("lastValueArrivalTime").value().numberType();
    typeBuilder.addField().key("groupComplete").value().booleanType();
    return aggregatorAttributesTypeBuilder.build();
  }

  /**
   * For example, content typed as a string gives a payload of array of string; content that cannot
   * be typed gives array of Any. In both cases the attributes are the aggregator attributes, and
   * nothing else of the event is set here.
   */
  private EventType buildInnerEventType(MessageProcessorNode messageProcessorNode, EventType eventType,
                                        TypingMuleAstVisitorContext visitorContext) {
    final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
    final MessageMetadataTypeBuilder message = muleEventMetadataTypeBuilder.message();
    // The Any fallback keeps the payload an array even when the content type is unknown.
    message.payload().arrayType().of(resolveInnerElementType(messageProcessorNode, eventType, visitorContext)
        .orElse(TypesHelper.getTypeBuilder().anyType().build()));
    message.attributes(aggregatorAttributesType());
    final MuleEventMetadataType muleEventMetadataType = muleEventMetadataTypeBuilder.build();
    return TypeUtils.asEventType(muleEventMetadataType);
  }

  @Override
  protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                              TypingMuleAstVisitor typingMuleAstVisitor,
                              TypingMuleAstVisitorContext typingMuleAstVisitorContext) {

    final EventType innerEventType = buildInnerEventType(messageProcessorNode, inputEventType, typingMuleAstVisitorContext);
    // The annotation is set before the nested processors are typed, and it stays on the node for
    // aggregator listeners to read later.
    messageProcessorNode.annotate(new InnerUsesTypeAnnotation(innerEventType));

    // Resolve piped message processors using modified event type
    messageProcessorNode.getMessageProcessorNodes()
        .forEach(pipedMessageProcessorNode -> typingMuleAstVisitor
            .resolveType(
                         pipedMessageProcessorNode,
                         TypeUtils.override(inputEventType, innerEventType),
                         typingMuleAstVisitorContext));

    // The aggregator contributes no event type of its own here.
    return new EventType();
  }

  @Override
  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    // Returns true for every node, whatever its configuration.
    return true;
  }

  @Override
  protected boolean isSequential() {
    // Tells the base class that nested processors are not treated as a sequence.
    return false;
  }

}
