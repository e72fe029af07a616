/*
 * Types a foreach scope and the event seen inside its body. generateAst builds the foreach node
 * with a synthetic scope-in marker followed by the parsed child processors. resolve pipes the
 * foreach's input type into the first child, which is that marker, and then each child's result
 * into the next. It finally returns the original input type, so the loop leaves the outer event
 * type unchanged. ForEachScopeIn computes the inner event from the collection expression: the
 * element type becomes the payload, or an array of elements in batch mode, and counter and root
 * message variables are added. buildExpectedEventType works in reverse, deriving the payload the
 * foreach expects on entry from the inner event type.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.builder.AstNodeBuilder;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.util.ComponentIdentifierUtils;
import org.mule.datasense.impl.util.ExpressionLanguageUtils;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.ast.api.ComponentAst;

public class ForEachTypeResolver extends PipedChainTypeResolver {

  /**
   * Parameter names read from the "General" parameter group of a foreach component.
   */
  private static final String ATTR_BATCH_SIZE = "batchSize";
  private static final String ATTR_COLLECTION = "collection";

  private static final String PARAMETER_COLLECTION = "collection";
  private static final String ATTR_COUNTER_VARIABLE_NAME = "counterVariableName";
  private static final String ATTR_MESSAGE_VARIABLE_NAME = "rootMessageVariableName";
  /**
   * Variable names used when the component is not a foreach construct; the counter name reaches
   * buildInnerEventType through ForEachScopeIn's overridable getter.
   */
  private static final String DEFAULT_COUNTER_VARIABLE_NAME = "counter";
  private static final String DEFAULT_MESSAGE_VARIABLE_NAME = "rootMessage";

  /**
   * Only this exact collection expression lets buildExpectedEventType state an expected payload.
   */
  private static final String DEFAULT_COLLECTION_EXPRESSION = "payload";
  private static final int DEFAULT_BATCH_SIZE = 1;

  private static final ComponentIdentifier PARAMETER_COLLECTION_IDENTIFIER = ComponentIdentifierUtils.createFromNamespaceAndName("mule", "http://www.mulesoft.org/schema/mule/core", "collection");

  /**
   * Batch mode applies only to components whose construct model is named foreach; any other
   * component, or one with no construct model, is never batched. The batchSize value is read from
   * the Right side of the parameter and cast to Integer, and null counts as not batched. Example:
   * batchSize 1 gives false, and 5 gives true.
   */
  protected static boolean isBatchMode(final ComponentAst componentModel) {
    if (componentModel
        .getModel(ConstructModel.class)
        .map(cm -> cm.getName().equals("foreach"))
        .orElse(false)) {
      Integer batchSize =
          (Integer) componentModel
              .getParameter("General", ATTR_BATCH_SIZE)
              .getValue()
              .getRight();
      return batchSize != null && batchSize > 1;
    }
    return false;
  }

  /**
   * Derives the type of a single iteration element. Nulls are first stripped from a union, so a
   * nullable array is handled as the array itself. Arrays yield their item type. Objects yield
   * their distinct field value types, kept in first-seen order. Example: an object with fields
   * a:String, b:Number and c:String gives the union of String and Number.
   */
  public static Optional<MetadataType> buildInnerPayloadType(MetadataType metadataType) {
    metadataType = TypeUtils.removeNullsFromUnionMetadataType(metadataType);
    if (metadataType instanceof ArrayType) {
      //For arrays we assume the list to be composed solely and only of the content item
      ArrayType arrayType = (ArrayType) metadataType;
      return Optional.of(arrayType.getType());
    } else if (metadataType instanceof ObjectType) {
      //for objects we assume the values can be of any type
      ObjectType objectType = (ObjectType) metadataType;
      //We collect all the values from all the fields of the object into a LinkedHashSet to ensure consistent ordering of elements in the union type
      Set<MetadataType> metadataTypes = new LinkedHashSet<>();
      objectType.getFields().forEach(objectFieldType -> {
        metadataTypes.add(objectFieldType.getValue());
      });
      // An object with no fields gives no element type, which callers replace with any.
      if (metadataTypes.size() == 0) {
        return Optional.empty();
      } else if (metadataTypes.size() == 1) {
        return Optional.of(metadataTypes.iterator().next());
      } else {
        UnionTypeBuilder unionTypeBuilder = TypesHelper.getTypeBuilder().unionType();
        metadataTypes.forEach(unionTypeBuilder::of);
        return Optional.of(unionTypeBuilder.build());
      }
    }
    // Neither an array nor an object: no element type can be derived.
    return Optional.empty();
  }

  /**
   * A null node yields an empty Either; otherwise this is the raw value of the collection
   * parameter, whose Left side the callers treat as an expression string.
   */
  protected static Either<String, Object> getCollectionExpression(MessageProcessorNode messageProcessorNode) {
    if (messageProcessorNode == null) return Either.empty();
    return messageProcessorNode
        .getComponentModel()
        .getParameter("General", ATTR_COLLECTION)
        .getValue();
  }

  /**
   * Builds the event seen inside the loop. The collection expression is typed against the outer
   * input event, its element type becomes the payload, and the iteration variables are added. The
   * counter name argument is used only when the component is not a foreach construct.
   */
  protected static EventType buildInnerEventType(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                                 TypingMuleAstVisitorContext typingMuleAstVisitorContext,
                                                 String defaultCounterVariableName) {
    final ComponentAst componentModel = messageProcessorNode.getComponentModel();
    final boolean batchMode = isBatchMode(componentModel);
    //TODO: READ COLLECTION PARAMETER, ANY VALIDATIONS ?

    MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
    // The outer message type is kept so the root message variable can be given it.
    Optional<MessageMetadataType> messageMetadataType =
        TypeUtils.getMessageMetadataType(inputEventType);
    // Diagnostics from typing the collection expression are reported at this node's location, with
    // the expression text included in the message. When no value is present, the source collection
    // type becomes null.
    AstNotification astNotification = typingMuleAstVisitorContext.getAstNotification();
    //TODO: WE MUST CHECK IF THIS IS AN EXPRESSION AND IF WE HAVE AN EXPRESSION COMPILER (ELSE, WRONG )
    MetadataType sourceCollectionMetadataType =
        getCollectionExpression(messageProcessorNode)
            .mapLeft(
                collectionExpression -> ExpressionLanguageUtils.resolveExpressionType(collectionExpression,
                                                                                      inputEventType,
                                                                                      typingMuleAstVisitorContext.getTypeBindings(),
                                                                                      typingMuleAstVisitorContext.getExpressionLanguageMetadataService(),
                                                                                      new ExpressionLanguageMetadataService.MessageCallback() {
                                                                                        // The location supplied by the metadata service is
                                                                                        // ignored; the foreach node's own location is used
                                                                                        // instead.
                                                                                        @Override
                                                                                        public void warning(String message,
                                                                                                            ExpressionLanguageMetadataService.MessageLocation messageLocation) {
                                                                                          astNotification
                                                                                              .reportWarning(messageProcessorNode.getAstNodeLocation(),
                                                                                                             NotificationMessages.MSG_SCRIPTING_LANGUAGE_WARNING(collectionExpression,
                                                                                                                                                                 message));
                                                                                        }

                                                                                        @Override
                                                                                        public void error(String message,
                                                                                                          ExpressionLanguageMetadataService.MessageLocation messageLocation) {
                                                                                          astNotification
                                                                                              .reportError(messageProcessorNode.getAstNodeLocation(),
                                                                                                           NotificationMessages.MSG_SCRIPTING_LANGUAGE_ERROR(collectionExpression,
                                                                                                                                                             message));
                                                                                        }
                                                                                      }))
            .<MetadataType>getValue()
            .orElse(null);


    // A null or underivable collection type falls back to any, so the body still gets a payload
    // type. Example: a collection typed as an array of Number gives Number.
    MetadataType elementMetadataType =
        buildInnerPayloadType(sourceCollectionMetadataType).orElse(TypesHelper.getTypeBuilder().anyType().build());
    //Depending on the value of the batchMode flag, we will construct the payload with or without being an array type
    if (batchMode) {
      // Batch mode: each iteration sees a chunk, so the payload is an array of elements and the
      // attributes are void. Example: batchSize 10 over an array of Number types the payload as an
      // array of Number.
      muleEventMetadataTypeBuilder
          .message()
          .payload()
          .arrayType()
          .of(elementMetadataType);
      muleEventMetadataTypeBuilder
          .message()
          .attributes(TypesHelper.getTypeBuilder().voidType().build());
    } else {
      // Elements that are themselves messages contribute their own payload and attributes instead
      // of becoming the payload whole.
      Optional<MessageMetadataType> optionalElementMessageMetadataType =
          TypeUtils.asMessageMetadataType(elementMetadataType);
      //If the element's type is a message metadata type, we extract both the payload and the attributes (the rest are meaningless at this level and discarded)
      if (optionalElementMessageMetadataType.isPresent()) {
        MessageMetadataType elementMessageMetadataType = optionalElementMessageMetadataType.get();
        // If the element message has no payload type, no payload is set.
        elementMessageMetadataType
            .getPayloadType()
            .ifPresent(metadataType -> muleEventMetadataTypeBuilder.message().payload(metadataType));
        muleEventMetadataTypeBuilder
            .message()
            .attributes(elementMessageMetadataType
                            .getAttributesType()
                            .orElse(TypesHelper.getTypeBuilder().voidType().build()));
      } else {
        //If its not a messageMetadataType, we define the element metadata type to be the payload with void attributes
        muleEventMetadataTypeBuilder
            .message()
            .payload(elementMetadataType);
        // The attributes are void because a plain element carries none.
        muleEventMetadataTypeBuilder
            .message()
            .attributes(TypesHelper.getTypeBuilder().voidType().build());
      }
    }

    // For a foreach construct, the variable names come from the component's parameters and are
    // added only when the value is on the Right side; a parameter holding anything else adds no
    // variable.
    if (componentModel
        .getModel(ConstructModel.class)
        .map(cm -> cm.getName().equals("foreach"))
        .orElse(false)) {
      componentModel
          .getParameter("General", ATTR_COUNTER_VARIABLE_NAME)
          .getValue()
          .applyRight(counterVariableName -> muleEventMetadataTypeBuilder
              .addVariable((String) counterVariableName)
              .numberType());
      // The root message variable holds the outer message type, or an empty message type when the
      // input event had none.
      componentModel
          .getParameter("General", ATTR_MESSAGE_VARIABLE_NAME)
          .getValue()
          .applyRight(messageVariableName -> muleEventMetadataTypeBuilder
              .addVariable((String) messageVariableName, messageMetadataType
                  .orElse(TypesHelper.getMessageMetadataTypeBuilder().build())));
    } else {
      // Other components get the supplied counter name and the fixed rootMessage name.
      muleEventMetadataTypeBuilder
          .addVariable(defaultCounterVariableName)
          .numberType();
      muleEventMetadataTypeBuilder.addVariable(DEFAULT_MESSAGE_VARIABLE_NAME, messageMetadataType
          .orElse(TypesHelper.getMessageMetadataTypeBuilder().build()));
    }

    MuleEventMetadataType muleEventMetadataType =
        muleEventMetadataTypeBuilder
            .build();

    return TypeUtils.asEventType(muleEventMetadataType);
  }

  private static String getDefaultMessageVariableName() {
    return DEFAULT_MESSAGE_VARIABLE_NAME;
  }

  private static String getDefaultCounterVariableName() {
    return DEFAULT_COUNTER_VARIABLE_NAME;
  }

  /**
   * Reverses the inner typing to state what the foreach needs on entry. Only the plain payload
   * expression yields a requirement; any other expression gives an event with nothing set. Without
   * batching, the inner payload is one element, so the expected payload is an array of it. In
   * batch mode, the inner payload is already an array and is used as is. Example: an inner payload
   * of String, not batched, expects an array of String.
   */
  private EventType buildExpectedEventType(MessageProcessorNode messageProcessorNode, EventType innerEventType) {
    final ComponentAst componentModel = messageProcessorNode.getComponentModel();
    final boolean batchMode = isBatchMode(componentModel);
    //TODO: WHAT DO WE DO IF THE COLLECTION IS SOMETHING ELSE (SOME OTHER PARAMETER ??)
    MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
    getCollectionExpression(messageProcessorNode)
        .applyLeft(collectionExpression -> {
          if (collectionExpression.equals(DEFAULT_COLLECTION_EXPRESSION)) {
            MetadataType payloadMetadataType =
                TypeUtils.getMessageMetadataType(innerEventType)
                    .flatMap(MessageMetadataType::getPayloadType)
                    .orElse(null);
            // With no inner payload type, the foreach expects an array of any.
            if (payloadMetadataType != null) {
              if (batchMode)
                muleEventMetadataTypeBuilder.message().payload(payloadMetadataType);
              else
                muleEventMetadataTypeBuilder.message().payload(TypesHelper.getTypeBuilder().arrayType()
                                                                   .of(payloadMetadataType)
                                                                   .build());
            } else
              muleEventMetadataTypeBuilder.message().payload().arrayType().of().anyType();
          }
        });
    MuleEventMetadataType muleEventMetadataType = muleEventMetadataTypeBuilder.build();

    return TypeUtils.asEventType(muleEventMetadataType);
  }

  @Override
  protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                              TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
    // The first child is the scope-in marker, so it receives the foreach's own input and computes
    // the real inner type from it.
    EventType innerEventType = inputEventType;
    List<MessageProcessorNode> messageProcessorNodes = messageProcessorNode.getMessageProcessorNodes().collect(Collectors.toList());
    //For the inner elements in the foreach, the input is only to be used for the scope (where the collection expression is evaluated) and for the first element being then piped down
    Optional<EventType> previousEventType = Optional.empty();
    for (MessageProcessorNode pipedMessageProcessorNode : messageProcessorNodes) {
      EventType pipedInputEvent;
      // Each child after the first receives the type its predecessor returned.
      if (previousEventType.isPresent()) {
        pipedInputEvent = previousEventType
            .map(eventType -> eventType)
            .orElse(new EventType());
      } else pipedInputEvent = innerEventType;
      EventType eventType = typingMuleAstVisitor.resolveType(pipedMessageProcessorNode, pipedInputEvent, typingMuleAstVisitorContext);
      previousEventType = Optional.of(eventType);
    }

    // The last child's type, or null when there are no children, is passed on, but
    // resolveOutputEventType here does not read it.
    return resolveOutputEventType(messageProcessorNode, inputEventType, previousEventType.orElse(null), typingMuleAstVisitor, typingMuleAstVisitorContext);
  }

  /**
   * The loop does not change the outer event: the input type is returned, and the node is
   * annotated as defining an empty event.
   */
  protected EventType resolveOutputEventType(MessageProcessorNode messageProcessorNode, EventType inputEventType, EventType innerEventType,
                                             TypingMuleAstVisitor typingMuleAstVisitor,
                                             TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
    final EventType outputEventType = inputEventType;
    messageProcessorNode.annotate(new DefinesTypeAnnotation(new EventType()));

    return outputEventType;
  }

  @Override
  protected EventType resolveExpectedInputEventType(EventType innerEventType, MessageProcessorNode messageProcessorNode,
                                                    ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext visitorContext) {
    // The expected input depends only on the node and the inner type; the visitor arguments are
    // not used.
    return buildExpectedEventType(messageProcessorNode, innerEventType);
  }

  @Override
  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    return true;
  }

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }

  @Override
  public Optional<MuleAstParseProvider> getParseProvider() {
    // As with flows, the parser context is dropped before generateAst.
    return Optional.of((componentIdentifier, componentModel, componentModelType, messageProcessorNodeBuilders, muleAstParserContext) -> generateAst(componentIdentifier, componentModel, componentModelType, messageProcessorNodeBuilders));
  }

  /**
   * Only a scope-in marker is added, placed before the children; there is no closing marker.
   */
  private Optional<AstNodeBuilder> generateAst(ComponentIdentifier componentIdentifier, ComponentAst componentModel, ComponentModelType componentModelType, List<MessageProcessorNodeBuilder> messageProcessorNodeBuilders) {
    MessageProcessorNodeBuilder messageProcessorNodeBuilder = new MessageProcessorNodeBuilder(componentIdentifier);

    messageProcessorNodeBuilder.config(componentModel);
    messageProcessorNodeBuilder.componentModelType(componentModelType);
    // The marker identifier comes from a protected method, which a subclass may override to place
    // a different marker.
    messageProcessorNodeBuilder.messageProcessor(getComponentIdentifierForeachScopeIn(),
                                                 m -> {
                                                   m.config(componentModel);
                                                   m.synthetic();
                                                 });
    messageProcessorNodeBuilders.forEach(messageProcessorNodeBuilder::messageProcessor);

    return Optional.of(messageProcessorNodeBuilder);
  }

  protected ComponentIdentifier getComponentIdentifierForeachScopeIn() {
    return DefaultDataSense.COMPONENT_IDENTIFIER_FOREACH_SCOPE_IN;
  }

  @Override
  protected boolean isScope() {
    return true;
  }

  /**
   * Resolver for the synthetic marker that opens the foreach body; its result is the event the
   * first real child starts from.
   */
  public static class ForEachScopeIn extends SingleNodeTypeResolver {

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
      // The marker is configured with the foreach's component, so reading the collection, batch
      // size and variable names from this node reads the foreach's parameters.
      final EventType scopeEventType = buildInnerEventType(messageProcessorNode, inputEventType, visitorContext,
                                                           getDefaultCounterVariableName());

      // TODO: MAKES NO SENSE FOR A FOR EACH ON THE OUTSIDE !!
      //Ideally we would use the previous scope for out but there is no information on that as of right now and since a foreach with no scope makes no sense, lets assume we have no notion of what the upstream tokens are
      messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
      // The marker is annotated as using an empty event and as defining the inner event built
      // above.
      messageProcessorNode.annotate(new DefinesTypeAnnotation(scopeEventType));

      return scopeEventType;
    }

    /**
     * Overridable hook for the counter name used when the component is not a foreach construct.
     */
    protected String getDefaultCounterVariableName() {
      return ForEachTypeResolver.getDefaultCounterVariableName();
    }

    @Override
    public EventType generateExpected(MessageProcessorNode messageProcessorNode,
                                      ExpectedAstVisitor expectedAstVisitor,
                                      ExpectedAstVisitorContext visitorContext) {
      // The expected type is passed through from the visitor context unchanged.
      return visitorContext.getExpectedEventType();
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
      return true;
    }
  }
}
