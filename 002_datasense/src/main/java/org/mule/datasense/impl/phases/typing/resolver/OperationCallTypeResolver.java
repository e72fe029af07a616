/*
 * Computes the event type for a node that calls an operation. It infers what the operation's
 * argument expressions read from the incoming event, and records that together with the errors the
 * operation may raise as annotations on the node. It then derives the outgoing event from the
 * operation's return type and target settings. resolve drives these steps, and normalize and
 * resolveThrownErrors produce the error set it records. The node must already carry an
 * OperationCallAnnotation when resolve runs.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.OperationCallAnnotation;
import org.mule.datasense.impl.model.annotations.ThrowsErrorsTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.VoidOperationAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.operation.InputArgument;
import org.mule.datasense.impl.model.operation.InputParameter;
import org.mule.datasense.impl.model.operation.OperationCall;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorMappingUtils;
import org.mule.datasense.impl.util.ExpressionLanguageUtils;
import org.mule.datasense.impl.util.MessageCallbackFactory;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class OperationCallTypeResolver extends SingleNodeTypeResolver {

    /**
     * Turns the operation's return message into the outgoing event type, using the call's target,
     * target value expression and output MIME type; one instance serves every resolve call on this
     * resolver.
     */
    private final TargetProcessingSupport targetProcessingSupport = new TargetProcessingSupport();

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode,
                                EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor,
                                TypingMuleAstVisitorContext visitorContext) {
        // The annotation is a precondition: without it resolve fails with a RuntimeException and
        // adds no annotations to the node.
        OperationCallAnnotation operationCallAnnotation = messageProcessorNode.getAnnotation(OperationCallAnnotation.class)
                .orElseThrow(() -> new RuntimeException("Operation call annotation not present"));
        OperationCall operationCall = operationCallAnnotation.getOperationCall();


        // One builder is shared by every input mapping, so each argument expression adds what it
        // needs from the event to the same inferred input type; it is built only after the loop.
        MuleEventMetadataTypeBuilder inferredMuleEventTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();

        ExpressionLanguageMetadataService expressionLanguageMetadataService = visitorContext.getExpressionLanguageMetadataService();
        // Messages raised while resolving expressions go through this factory, which is given this
        // node's location, so they are reported against this node.
        MessageCallbackFactory messageCallbackFactory =
                createMessageCallbackFactory(visitorContext.getAstNotification(), messageProcessorNode.getAstNodeLocation());

        // for each input mapping we extract the input argument expression and if it's != null we resolve it
        operationCall.getInputMappings().forEach(inputMapping -> {
            InputArgument inputArgument = inputMapping.getInputArgument();
            InputParameter inputParameter = inputMapping.getInputParameter();
            // A mapping whose argument has no expression adds nothing to the inferred input type.
            if (inputArgument.getExpression() != null) {
                // The expression is resolved against the parameter's declared metadata type, so
                // the builder learns what shape the expression expects from the event for that
                // parameter.
                ExpressionLanguageUtils.resolveInputEventType(inputArgument.getExpression(),
                                                              expressionLanguageMetadataService,
                                                              inputParameter.getMetadataType(),
                                                              inferredMuleEventTypeBuilder,
                                                              messageCallbackFactory
                                                                      .createMessageCallback(inputArgument.getExpression()));
            }
        });

        MuleEventMetadataType inferredInputMuleEventType = inferredMuleEventTypeBuilder.build();
        // Records what the operation's arguments use from the event, whatever the return type or
        // void status turns out to be.
        messageProcessorNode.annotate(new UsesTypeAnnotation(TypeUtils.asEventType(inferredInputMuleEventType)));
        messageProcessorNode.annotate(new ThrowsErrorsTypeAnnotation(resolveThrownErrors(operationCall, messageProcessorNode)));

        // The default is to pass the input through unchanged; this stays the result for void
        // operations and for return types that are not message types.
        EventType outputEventType = inputEventType;

        // Void operations get no DefinesTypeAnnotation and leave the event type as it came in.
        if (!messageProcessorNode.isAnnotatedWith(VoidOperationAnnotation.class)) {
            MetadataType returnType = operationCall.getReturnType();
            if (returnType instanceof MessageMetadataType) {
                MessageMetadataType returnMessageMetadataType = (MessageMetadataType) returnType;
                // The return message is first wrapped in a fresh event holding only that message;
                // processTarget then decides the outgoing event from it and the call's target
                // settings.
                outputEventType = targetProcessingSupport.processTarget(
                                                                        operationCall.getTarget().orElse(null),
                                                                        operationCall.getTargetValueExpression(),
                                                                        operationCall.getOutputMimeType(),
                                                                        TypesHelper.getMuleEventMetadataTypeBuilder()
                                                                                .message(returnMessageMetadataType).build(),
                                                                        visitorContext,
                                                                        messageCallbackFactory);
                messageProcessorNode.annotate(new DefinesTypeAnnotation(outputEventType));
            }
        }

        return outputEventType;
    }

    /**
     * Sorts by namespace, then by type, and keeps that order in a LinkedHashSet, so iteration
     * order no longer depends on the incoming set. For example {HTTP:TIMEOUT, APP:X} comes out as
     * APP:X, HTTP:TIMEOUT, and entries equal under ErrorModel.equals end up once.
     */
    private Set<ErrorModel> normalize(Set<ErrorModel> unsortedErrorModels) {
        List<ErrorModel> errorModelTmp = new ArrayList<>(unsortedErrorModels);
        errorModelTmp.sort(Comparator.comparing(ErrorModel::getNamespace).thenComparing(ErrorModel::getType));
        return new LinkedHashSet<>(errorModelTmp);
    }

    private Set<ErrorModel> resolveThrownErrors(OperationCall operationCall, MessageProcessorNode messageProcessorNode) {
        Set<ErrorModel> errorModels = normalize(operationCall.getErrorModels());

        // When the node has an error mapper, every error is mapped and gathered with
        // Collectors.toSet, which keeps no particular order and merges errors mapped to the same
        // result; with no mapper the sorted set is returned as is.
        return ErrorMappingUtils.createErrorMapper(messageProcessorNode)
                .map(errorMapper -> errorModels.stream().map(errorMapper::map).collect(Collectors.toSet()))
                .orElse(errorModels);
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        // Returns true for every node, regardless of the argument.
        return true;
    }
}
