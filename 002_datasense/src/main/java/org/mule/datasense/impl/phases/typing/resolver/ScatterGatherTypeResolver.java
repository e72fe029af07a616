/*
 * Types a scatter-gather node by resolving every route from the same input event and gathering
 * each route's output message into one collected payload. The result merges the union of all route
 * event types with that collected message. When the Aggregation group's collectList parameter
 * holds a right-side value, ListCollectStrategy builds an array of the route messages. Otherwise
 * MapCollectStrategy builds an object with one field per route, keyed by the route's last location
 * part. A strategy is stateful: processMessageProcessorOutput is called once per route in order,
 * then build once.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.LocationPart;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Resolves scatter-gather {@link MessageProcessorNode} types.
 *
 */
public class ScatterGatherTypeResolver extends StructuralNodeTypeResolver {

  /**
   * Parameter group and name read by isCollectList to choose the collect strategy.
   */
  private static final String AGGREGATION_PARAMETER_GROUP = "Aggregation";
  private static final String COLLECT_LIST_PARAMETER = "collectList";

  /**
   * Owns the builder for the collected message; subclasses shape its payload and attributes in
   * their constructors or in buildMessage, and build always runs buildMessage before building.
   */
  private static abstract class BaseCollectStrategy implements CollectStrategy {

    private final MessageMetadataTypeBuilder messageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();

    public BaseCollectStrategy() {}

    protected MessageMetadataTypeBuilder getMessageMetadataTypeBuilder() {
      return messageMetadataTypeBuilder;
    }

    /**
     * Empty by default: MapCollectStrategy adds its fields as routes arrive, so it has nothing
     * left to do at build time.
     */
    protected void buildMessage() {
    }

    @Override
    public EventType build() {
      buildMessage();
      // The collected message becomes the variable declarations of a new event type, which resolve
      // later merges with the route union.
      return new EventType(TypeUtils.asVarDecls(messageMetadataTypeBuilder.build()));
    }
  }

  /**
   * Produces a message whose attributes are void and whose payload is an object with one required
   * field per route, holding that route's message type.
   */
  public static class MapCollectStrategy extends BaseCollectStrategy {

    private final ObjectTypeBuilder objectTypeBuilder;

    public MapCollectStrategy() {
      MessageMetadataTypeBuilder messageMetadataTypeBuilder = getMessageMetadataTypeBuilder();
      // Keeps the payload object builder so each later route field goes into the same object that
      // the message builder produces.
      objectTypeBuilder = messageMetadataTypeBuilder.payload().objectType();
      messageMetadataTypeBuilder.attributes().voidType();
    }

    @Override
    public void processMessageProcessorOutput(MessageProcessorNode messageProcessorNode, EventType eventType) {
      MessageMetadataTypeBuilder routeMessageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();
      // A route whose event has no message payload type contributes an any-type payload instead of
      // failing.
      MetadataType routePayloadMetadataType = TypeUtils.getMessageMetadataType(eventType)
          .flatMap(MessageMetadataType::getPayloadType)
          .orElse(TypesHelper.getTypeBuilder().anyType().build());
      // Attributes are copied only when the route's message declares them; otherwise the route
      // message is left without them.
      TypeUtils.getMessageMetadataType(eventType)
          .flatMap(MessageMetadataType::getAttributesType)
          .ifPresent(routeMessageMetadataTypeBuilder::attributes);
      routeMessageMetadataTypeBuilder.payload(routePayloadMetadataType);

      ComponentLocation defaultComponentLocation = messageProcessorNode.getComponentModel().getLocation();
      LocationPart[] parts = defaultComponentLocation.getParts().toArray(new LocationPart[defaultComponentLocation.getParts().size()]);

      // The route key comes from the route node's own location, so every route's field is named
      // after where that route sits.
      String routeId = buildRouteId(parts);

      objectTypeBuilder.addField()
          .required()
          .key(routeId)
          .value(routeMessageMetadataTypeBuilder.build());
    }

    private String buildRouteId(LocationPart[] parts) {
      // Takes the path of the last location part; a route whose location ends with a part whose
      // path is "0" yields the field key "0". It needs at least one part, since an empty array
      // makes the index -1.
      return parts[parts.length - 1].getPartPath();
    }

  }

  /**
   * Produces a message whose attributes are void and whose payload is an array of route messages;
   * route builders are kept in a list and turned into the element type only in buildMessage.
   */
  public static class ListCollectStrategy extends BaseCollectStrategy {

    private final List<MessageMetadataTypeBuilder> messageMetadataTypeBuilders;

    public ListCollectStrategy() {
      MessageMetadataTypeBuilder messageMetadataTypeBuilder = getMessageMetadataTypeBuilder();
      messageMetadataTypeBuilder.attributes().voidType();
      this.messageMetadataTypeBuilders = new ArrayList<>();
    }

    @Override
    public void processMessageProcessorOutput(MessageProcessorNode messageProcessorNode, EventType eventType) {
      MessageMetadataTypeBuilder routeMessageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();
      MetadataType routePayloadMetadataType = TypeUtils.getMessageMetadataType(eventType)
          .flatMap(MessageMetadataType::getPayloadType)
          .orElse(TypesHelper.getTypeBuilder().anyType().build());
      routeMessageMetadataTypeBuilder.payload(routePayloadMetadataType);

      TypeUtils.getMessageMetadataType(eventType)
          .flatMap(MessageMetadataType::getAttributesType)
          .ifPresent(routeMessageMetadataTypeBuilder::attributes);
      // Stores the builder, not a built type, because buildMessage passes builders to the array or
      // union builder.
      messageMetadataTypeBuilders.add(routeMessageMetadataTypeBuilder);
    }

    @Override
    protected void buildMessage() {
      TypeBuilder elementTypeBuilder = null;
      // Picks the element type from the route count: zero routes give any type, one route gives
      // that route's message type, and more give a union of all of them; for example three routes
      // give a union of three message types.
      if (messageMetadataTypeBuilders.isEmpty()) {
        elementTypeBuilder = TypesHelper.getTypeBuilder().anyType();
      } else if (messageMetadataTypeBuilders.size() == 1) {
        elementTypeBuilder = messageMetadataTypeBuilders.get(0);
      } else {
        UnionTypeBuilder unionTypeBuilder = TypesHelper.getTypeBuilder().unionType();
        messageMetadataTypeBuilders.forEach(unionTypeBuilder::of);
        elementTypeBuilder = unionTypeBuilder;
      }

      MessageMetadataTypeBuilder messageMetadataTypeBuilder = getMessageMetadataTypeBuilder();
      messageMetadataTypeBuilder.payload()
          .arrayType()
          .of(Optional.ofNullable(elementTypeBuilder).orElse(TypesHelper.getTypeBuilder().anyType()));
    }

  }

  private boolean isCollectList(MessageProcessorNode scatterGatherMessageProcessorNode) {
    ComponentAst scatterGatherComponentModel = scatterGatherMessageProcessorNode.getComponentModel();
    // True only when the collectList value is on the right side of the Either; a left-side value
    // selects the map strategy.
    return scatterGatherComponentModel.getParameter(AGGREGATION_PARAMETER_GROUP, COLLECT_LIST_PARAMETER)
        .getValue()
        .isRight();
  }

  private CollectStrategy resolveCollectStrategy(MessageProcessorNode scatterGatherMessageProcessorNode) {
    return isCollectList(scatterGatherMessageProcessorNode) ? new ListCollectStrategy() : new MapCollectStrategy();
  }

  @Override
  protected EventType resolve(MessageProcessorNode messageProcessorNode,
                              EventType inputEventType,
                              TypingMuleAstVisitor typingMuleAstVisitor,
                              TypingMuleAstVisitorContext typingMuleAstVisitorContext) {

    // A new strategy is created for each resolve call because strategies accumulate route outputs.
    CollectStrategy collectStrategy = resolveCollectStrategy(messageProcessorNode);
    List<EventType> nestedEventTypes = new ArrayList<>();

    messageProcessorNode.getMessageProcessorNodes().forEach(
                                                            pipedMessageProcessorNode -> {

                                                              // Every route is given the scatter-gather's own
                                                              // input event, not the previous route's output,
                                                              // because routes do not feed each other.
                                                              EventType nestedEventType = typingMuleAstVisitor
                                                                  .resolveType(pipedMessageProcessorNode, inputEventType,
                                                                               typingMuleAstVisitorContext);
                                                              nestedEventTypes.add(nestedEventType);

                                                              // The strategy is fed routes in the order the child
                                                              // stream yields them, which sets the order of list
                                                              // union members and map fields.
                                                              collectStrategy.processMessageProcessorOutput(
                                                                                                            pipedMessageProcessorNode,
                                                                                                            nestedEventType);
                                                            });

    // The route types are unioned with the expression language metadata service, then merged with
    // the collected message event built by the strategy.
    EventType outputEventType =
        TypeUtils.merge(TypeUtils.union(nestedEventTypes,
                                        typingMuleAstVisitorContext.getExpressionLanguageMetadataService()),
                        collectStrategy.build());

    // TODO: What type is being used for this call? It's the input or the individual routes type?
    messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
    messageProcessorNode.annotate(new DefinesTypeAnnotation(outputEventType));
    return outputEventType;
  }

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }

  @Override
  protected boolean isSequential() {
    // Reports the children as non-sequential, matching resolve, which gives each route the same
    // input instead of chaining them.
    return false;
  }

  @Override
  protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
    return true;
  }

  @Override
  protected boolean isScope() {
    return true;
  }

  /**
   * Gathers route outputs for resolve: processMessageProcessorOutput once per route, then build
   * once to get the collected event type.
   */
  interface CollectStrategy {

    void processMessageProcessorOutput(MessageProcessorNode messageProcessorNode, EventType eventType);

    EventType build();

  }

}
