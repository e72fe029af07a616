/*
 * Types message processor nodes in three passes, each giving one event type per node. resolveTypes
 * runs the typing pass. generateIncoming pushes the incoming event forward through the children,
 * and generateExpected pulls the expected event backward from output to input. In each pass the
 * node's own input, its children's results and the types declared in its annotations are merged
 * into one event type. Subclasses supply resolve and isPropagates, and may override isScope,
 * isSequential, definesErrorHandlingContext and the expected-type hooks to change how child
 * results feed the node's result. Annotations on the node carry types between the steps of a pass.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.mule.datasense.impl.model.types.TypeUtils.asEventType;
import static org.mule.datasense.impl.model.types.TypeUtils.intersection;
import static org.mule.datasense.impl.model.types.TypeUtils.merge;
import static org.mule.datasense.impl.model.types.TypeUtils.minus;
import static org.mule.datasense.impl.util.extension.ExtensionUtils.findOutputMimeType;
import static org.mule.datasense.impl.util.extension.ExtensionUtils.findTarget;
import static org.mule.datasense.impl.util.extension.ExtensionUtils.findTargetValue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.ExpectedEventAnnotation;
import org.mule.datasense.impl.model.annotations.ExpectedInputAnnotation;
import org.mule.datasense.impl.model.annotations.GlobalBindingsAnnotation;
import org.mule.datasense.impl.model.annotations.IncomingEventAnnotation;
import org.mule.datasense.impl.model.annotations.MessageProcessorTypeDeclarationAnnotation;
import org.mule.datasense.impl.model.annotations.MuleApplicationAnnotation;
import org.mule.datasense.impl.model.annotations.ResultEventAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitor;
import org.mule.datasense.impl.phases.scoping.IncomingAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.util.AstMessageCallbackFactory;
import org.mule.datasense.impl.util.MessageCallbackFactory;
import org.mule.datasense.impl.util.MutableHolder;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.ast.api.ComponentAst;

public abstract class BaseTypeResolver implements TypeResolver {

    /**
     * One instance per resolver, shared by every processTarget call on it; processTarget passes it
     * the component's target settings and a callback factory.
     */
    protected final TargetProcessingSupport targetProcessingSupport = new TargetProcessingSupport();


    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.empty();
    }

    /**
     * Final, so every subclass follows the same order: push an error context, type the input, call
     * resolve, record thrown errors, apply the declared signature, build the output, then pop the
     * context.
     */
    @Override
    public final EventType resolveTypes(MessageProcessorNode messageProcessorNode,
                                        TypingMuleAstVisitor typingMuleAstVisitor,
                                        TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        EventType argumentEventType = typingMuleAstVisitorContext.getTypingEnvironment().get().resolveInput();
        // The context pushed here is keyed "node-" plus the node name and must be popped at the
        // end of this method; errors thrown by this node are recorded into it in the meantime.
        if (definesErrorHandlingContext()) {
            typingMuleAstVisitorContext.getErrorHandlingEnvironment().pushContext("node-" + messageProcessorNode.getName(), argumentEventType);
        }

        // The first parameter of the declared function type that is a MuleEventMetadataType gives
        // the declared input. Without a declaration or such a parameter this is an empty
        // EventType.
        EventType declaredInputEventType = messageProcessorNode.getAnnotation(MessageProcessorTypeDeclarationAnnotation.class)
                .flatMap(messageProcessorTypeDeclarationAnnotation -> {
                    final FunctionType functionType = messageProcessorTypeDeclarationAnnotation.getMessageProcessorTypeDeclaration().getFunctionType();
                    return functionType.getParameters().stream()
                            .map(FunctionParameter::getType)
                            .filter(metadataType -> metadataType instanceof MuleEventMetadataType)
                            .map(metadataType -> asEventType((MuleEventMetadataType) metadataType))
                            .findFirst();
                })
                .orElse(new EventType());

        // resolve receives the runtime input merged with the declared input, so subclasses see
        // declared fields even when the upstream flow does not produce them.
        EventType retypedArgumentEventType = merge(argumentEventType, declaredInputEventType);
        EventType resultEventType = resolve(messageProcessorNode, retypedArgumentEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);
        // Runs after resolve and before popContext, so the errors land in this node's error
        // handling context.
        messageProcessorNode.getAnnotation(ThrowsErrorsTypeAnnotation.class)
                .ifPresent(throwsErrorsTypeAnnotation -> {
                    typingMuleAstVisitorContext.getErrorHandlingEnvironment().throwErrors(throwsErrorsTypeAnnotation.getErrors());
                });
        // Applied after resolve, so a declared signature overrides any UsesTypeAnnotation or
        // DefinesTypeAnnotation that resolve wrote, as CollectionSplitterTypeResolver does. Each
        // annotation is created empty first when the node does not have it yet.
        messageProcessorNode.getAnnotation(MessageProcessorTypeDeclarationAnnotation.class)
                .ifPresent(messageProcessorTypeDeclarationAnnotation -> {
                    final FunctionType functionType = messageProcessorTypeDeclarationAnnotation.getMessageProcessorTypeDeclaration().getFunctionType();
                    functionType.getParameters().stream()
                            .map(FunctionParameter::getType)
                            .filter(metadataType -> metadataType instanceof MuleEventMetadataType)
                            .map(metadataType -> asEventType((MuleEventMetadataType) metadataType))
                            .findFirst()
                            .ifPresent(eventType -> {
                                UsesTypeAnnotation usesTypeAnnotation = messageProcessorNode.<UsesTypeAnnotation>getOrCreateAnnotation(UsesTypeAnnotation.class, () -> new UsesTypeAnnotation(new EventType()));
                                usesTypeAnnotation.overrideWith(eventType);
                            });
                    functionType.getReturnType()
                            .filter(metadataType -> metadataType instanceof MuleEventMetadataType)
                            .map(metadataType -> asEventType((MuleEventMetadataType) metadataType))
                            .ifPresent(eventType -> {
                                DefinesTypeAnnotation definesTypeAnnotation = messageProcessorNode.<DefinesTypeAnnotation>getOrCreateAnnotation(DefinesTypeAnnotation.class, () -> new DefinesTypeAnnotation(new EventType()));
                                definesTypeAnnotation.overrideWith(eventType);
                            });
                });
        messageProcessorNode.getAnnotation(UsesTypeAnnotation.class)
                .map(UsesTypeAnnotation::getUsesEventType);

        // Read after the override above, so a declared return type is already part of it.
        Optional<EventType> definesEventType = messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class)
                .map(DefinesTypeAnnotation::getDefinesEventType);

        // The output is built in a fixed order: empty, then the original argument (not the retyped
        // one) if the node propagates, then resolve's result unless this is a scope, then the
        // defined type. For a propagating non-scope node this is merge(merge(merge(empty,
        // argument), result), defines).
        EventType outputEventType = new EventType();
        if (isPropagates(messageProcessorNode)) {
            outputEventType = merge(outputEventType, argumentEventType);
        }
        if (!isScope()) {
            outputEventType = merge(outputEventType, resultEventType);
        }
        if (definesEventType.isPresent()) {
            outputEventType = merge(outputEventType, definesEventType.get());
        }
        if (definesErrorHandlingContext()) {
            typingMuleAstVisitorContext.getErrorHandlingEnvironment().popContext();
        }
        return outputEventType;
    }

    /**
     * Hook that decides whether resolveTypes pushes and pops an error context around this node; it
     * is true by default.
     */
    protected boolean definesErrorHandlingContext() {
        return true;
    }

    /**
     * Picks one side without combining the two. With source true it returns sourceEventType,
     * otherwise targetEventType.
     */
    protected EventType unifyEventTypes(EventType sourceEventType, EventType targetEventType, boolean source) {
        return source ? sourceEventType : targetEventType;
    }

    /**
     * Receives the retyped input and returns this node's own result, which resolveTypes merges
     * into the output unless isScope is true.
     */
    protected abstract EventType resolve(MessageProcessorNode messageProcessorNode,
                                         EventType inputEventType,
                                         TypingMuleAstVisitor typingMuleAstVisitor,
                                         TypingMuleAstVisitorContext visitorContext);

    /**
     * When true, the event entering the node also flows out of it: it is merged into the output in
     * resolveTypes and generateIncoming, and it is kept in the expected input in generateExpected.
     */
    protected abstract boolean isPropagates(MessageProcessorNode messageProcessorNode);

    @Override
    public EventType generateIncoming(MessageProcessorNode messageProcessorNode, IncomingAstVisitor incomingAstVisitor, IncomingAstVisitorContext visitorContext) {
        EventType incomingEventType = visitorContext.getIncomingEventType();

        IncomingEventAnnotation incomingEventAnnotation = new IncomingEventAnnotation(incomingEventType);
        messageProcessorNode.annotate(incomingEventAnnotation);

        // Holder because the lambda below cannot reassign a local variable. It starts as this
        // node's incoming event.
        MutableHolder<EventType> propagatedEvent = new MutableHolder<>(incomingEventType);

        messageProcessorNode.getMessageProcessorNodes().forEach(innerMessageProcessorNode -> {
            // An empty EventType is the fallback when the holder has no value.
            visitorContext.setIncomingEventType(propagatedEvent.getValue().orElse(new EventType()));
            EventType childEventType = (EventType) innerMessageProcessorNode.accept(incomingAstVisitor, visitorContext);
            if (isSequential()) {
                propagatedEvent.setValue(childEventType);
            }
        });

        EventType declaredOutputEventType = messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class)
                .map(DefinesTypeAnnotation::getDefinesEventType)
                .orElse(new EventType());

        EventType outputEventType = new EventType();
        if (isPropagates(messageProcessorNode)) {
            outputEventType = merge(outputEventType, incomingEventType);
        }
        // Scopes leave their children's last output out of their own output.
        if (!isScope()) {
            outputEventType = merge(outputEventType, propagatedEvent.getValue().orElse(new EventType()));
        }
        // The defined type is always merged, whether or not the node propagates.
        outputEventType = merge(outputEventType, declaredOutputEventType);
        visitorContext.logger().exit(messageProcessorNode.getName());
        messageProcessorNode.annotate(new ResultEventAnnotation(outputEventType));
        return outputEventType;
    }

    protected EventType resolveInnerExpectedInputEventType(EventType expectedInputEventType, MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext visitorContext) {
        return expectedInputEventType;
    }


    protected EventType resolveInnerExpectedOutputEventType(EventType expectedOutputEventType, EventType expectedOutputInnerEventType, MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext visitorContext) {
        return expectedOutputInnerEventType;
    }

    @Override
    public EventType generateExpected(MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext visitorContext) {
        EventType expectedEventType = visitorContext.getExpectedEventType();
        ExpectedEventAnnotation expectedEventAnnotation = new ExpectedEventAnnotation(expectedEventType);
        messageProcessorNode.annotate(expectedEventAnnotation);

        EventType declaredOutputEventType = messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class)
                .map(DefinesTypeAnnotation::getDefinesEventType)
                .orElse(new EventType());

        // Fields the node defines itself are not needed from upstream. If variable x is expected
        // downstream and the node defines x, x is removed here.
        if (isPropagates(messageProcessorNode)) {
            expectedEventType = minus(expectedEventType, declaredOutputEventType);
        }


        // The hook gets both the unreduced expected type from the context and the reduced one; by
        // default it returns the reduced one.
        EventType expectedOutputEventType = resolveInnerExpectedOutputEventType(visitorContext.getExpectedEventType(), expectedEventType, messageProcessorNode, expectedAstVisitor, visitorContext);

        // Children of a scope start from an empty expectation, while other nodes hand their
        // children the expected output.
        MutableHolder<EventType> propagatedEvent = new MutableHolder<>(isScope() ? new EventType() : expectedOutputEventType);

        // Children are visited last to first. For children A, B, C: C gets the expected output, B
        // gets C's expected input, A gets B's, and the holder ends with A's expected input.
        if (isSequential()) {
            LinkedList<MessageProcessorNode> messageProcessorNodes =
                    messageProcessorNode
                            .getMessageProcessorNodes()
                            .collect(Collectors.toCollection(LinkedList::new));
            messageProcessorNodes
                    .descendingIterator()
                    .forEachRemaining(
                            innerMessageProcessorNode -> {
                                visitorContext.setExpectedEventType(propagatedEvent.getValue().orElse(new EventType()));
                                EventType childEventType = (EventType) innerMessageProcessorNode.accept(expectedAstVisitor, visitorContext);
                                propagatedEvent.setValue(childEventType);
                            });
        } else {
            // Every child gets the same starting expectation, because the holder is not updated in
            // this loop. Their expected inputs are then combined with intersection into one value.
            List<EventType> childEventTypes = new ArrayList<>();
            messageProcessorNode.getMessageProcessorNodes()
                    .forEach(childMessageProcessorNode -> {
                        visitorContext.setExpectedEventType(propagatedEvent.getValue().orElse(new EventType()));
                        EventType childEventType = (EventType) childMessageProcessorNode.accept(expectedAstVisitor, visitorContext);
                        childEventTypes.add(childEventType);
                    });
            propagatedEvent.setValue(intersection(childEventTypes, visitorContext.getExpressionLanguageMetadataService()));
        }

        // The expected input is built as: the reduced expected event if the node propagates, then
        // what the children need, then the declared uses type or the hook's result.
        EventType inputEventType = new EventType();
        if (isPropagates(messageProcessorNode)) {
            inputEventType = merge(inputEventType, expectedEventType);
        }

        inputEventType = merge(inputEventType, propagatedEvent.getValue().orElse(new EventType()));

        // The argument of orElse is evaluated eagerly, so resolveExpectedInputEventType runs even
        // when UsesTypeAnnotation is present; its result is then discarded.
        EventType declaredInputEventType = messageProcessorNode.getAnnotation(UsesTypeAnnotation.class)
                .map(UsesTypeAnnotation::getUsesEventType)
                .orElse(resolveExpectedInputEventType(propagatedEvent.getValue().orElse(new EventType()), messageProcessorNode, expectedAstVisitor, visitorContext));

        inputEventType = merge(inputEventType, declaredInputEventType);
        // Only parts matching TypeUtils.USE_EVENT_PREDICATE are kept before the result is
        // annotated and returned.
        inputEventType = TypeUtils.filter(inputEventType, TypeUtils.USE_EVENT_PREDICATE);
        messageProcessorNode.annotate(new ExpectedInputAnnotation(inputEventType));
        visitorContext.logger().exit(messageProcessorNode.getName());
        return inputEventType;
    }

    /**
     * Fallback for the expected input when the node has no UsesTypeAnnotation; by default it adds
     * nothing.
     */
    protected EventType resolveExpectedInputEventType(EventType innerEventType, MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor, ExpectedAstVisitorContext visitorContext) {
        return new EventType();
    }

    @Override
    public Optional<MuleAstParseProvider> getParseProvider() {
        return Optional.empty();
    }

    /**
     * True makes the children's results stay out of this node's output, and makes the children
     * start from an empty expectation.
     */
    protected boolean isScope() {
        return false;
    }

    /**
     * False makes every child see the same event, and combines their expected inputs by
     * intersection instead of chaining them.
     */
    protected boolean isSequential() {
        return true;
    }

    /**
     * Built through createMessageCallbackFactory, so overriding that factory method changes the
     * callbacks created here too.
     */
    protected ExpressionLanguageMetadataService.MessageCallback createMessageCallback(AstNotification astNotification, AstNodeLocation astNodeLocation, String expression) {
        return createMessageCallbackFactory(astNotification, astNodeLocation)
                .createMessageCallback(expression);
    }

    protected MessageCallbackFactory createMessageCallbackFactory(AstNotification astNotification, AstNodeLocation astNodeLocation) {
        return new AstMessageCallbackFactory(astNotification, astNodeLocation);
    }

    protected Optional<MuleApplicationNode> findMuleApplicationNode(TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        // Empty when the context has no MuleApplicationAnnotation.
        return typingMuleAstVisitorContext.getAnnotation(MuleApplicationAnnotation.class)
                .map(MuleApplicationAnnotation::getMuleApplicationNode);
    }

    protected Optional<GlobalBindingMetadataTypes> findGlobalBindingMetadataTypes(TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        // Empty when either the application node or its GlobalBindingsAnnotation is missing.
        return findMuleApplicationNode(typingMuleAstVisitorContext)
                .flatMap(muleApplicationNode -> muleApplicationNode.getAnnotation(GlobalBindingsAnnotation.class))
                .map(GlobalBindingsAnnotation::getGlobalBindingMetadataTypes);
    }

    protected EventType processTarget(EventType eventType, MessageProcessorNode messageProcessorNode, TypingMuleAstVisitorContext visitorContext) {
        // A target, target value or output mime type the component does not set is passed as null
        // to TargetProcessingSupport.
        ComponentAst componentModel = messageProcessorNode.getComponentModel();
        String target = findTarget(componentModel).orElse(null);
        String targetValue = findTargetValue(componentModel).orElse(null);
        String mimeType = findOutputMimeType(componentModel).orElse(null);
        return targetProcessingSupport.processTarget(target, targetValue, mimeType, eventType, visitorContext, createMessageCallbackFactory(visitorContext.getAstNotification(), messageProcessorNode.getAstNodeLocation()));
    }
}
