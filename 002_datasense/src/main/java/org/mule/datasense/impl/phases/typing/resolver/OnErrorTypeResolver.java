package org.mule.datasense.impl.phases.typing.resolver;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.datasense.impl.phases.builder.AstNodeBuilder;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MessageProcessorNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingContext;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingEnvironment;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorHandlingUtils;
import org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorMatcher;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Types an on-error-continue or on-error-propagate. Its processors run in order after a synthetic
 * scope-in that exposes the error being handled, and the error does not reach its output. The
 * errors its "type" matches are handled in the closed context of the enclosing scope;
 * on-error-propagate throws them again into the enclosing open context.
 */
public class OnErrorTypeResolver extends PipedChainTypeResolver {

    private static final String PARAMETER_TYPE = "type";
    private static final String ERROR_TYPE_ANY = "ANY";
    private static final String VARIABLE_ERROR = "#error#";

    private final boolean continueOnError;

    /**
     * @param continueOnError true for on-error-continue, false for on-error-propagate
     */
    public OnErrorTypeResolver(boolean continueOnError) {
        this.continueOnError = continueOnError;
    }

    /**
     * The "type" parameter of the on-error, a comma-separated list of error types. Without a
     * component model or a type, every error is matched.
     */
    private static ErrorMatcher createErrorMatcher(ComponentAst componentModel) {
        return ErrorHandlingUtils.createErrorMatcher(Optional.ofNullable(componentModel)
                .map(onErrorComponentModel -> onErrorComponentModel.getParameter("General", PARAMETER_TYPE))
                .map(parameter -> (String) parameter.getValue().getRight())
                .filter(type -> !type.trim().isEmpty())
                .orElse(ERROR_TYPE_ANY));
    }

    /**
     * The errors still unhandled in the current context that the matcher accepts, in their order.
     */
    private static Set<ErrorModel> findMatchedErrors(ErrorHandlingContext errorHandlingContext, ErrorMatcher errorMatcher) {
        return errorHandlingContext.getUnhandledErrors().stream()
                .filter(errorMatcher::matches)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext typingMuleAstVisitorContext) {
        ErrorHandlingEnvironment errorHandlingEnvironment = typingMuleAstVisitorContext.getErrorHandlingEnvironment();
        ErrorMatcher errorMatcher = createErrorMatcher(messageProcessorNode.getComponentModel());

        EventType outputEventType = super.resolve(messageProcessorNode, inputEventType, typingMuleAstVisitor, typingMuleAstVisitorContext);

        Set<ErrorModel> matchedErrors = findMatchedErrors(errorHandlingEnvironment.getContext(), errorMatcher);
        errorHandlingEnvironment.handleErrors(errorMatcher);
        if (!continueOnError) {
            errorHandlingEnvironment.throwErrors(matchedErrors);
        }
        // The error is only visible inside the on-error.
        return TypeUtils.filter(outputEventType, TypeUtils.USE_EVENT_PREDICATE);
    }

    @Override
    protected boolean definesErrorHandlingContext() {
        return false;
    }

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    @Override
    public Optional<MuleAstParseProvider> getParseProvider() {
        return Optional.of((componentIdentifier, componentModel, componentModelType, messageProcessorNodeBuilders,
                            muleAstParserContext) -> generateAst(componentIdentifier, componentModel, componentModelType,
                                                                 messageProcessorNodeBuilders));
    }

    /**
     * A synthetic scope-in sharing the on-error's component model is inserted as the first child,
     * ahead of the given processors. There is no scope-out.
     */
    private Optional<AstNodeBuilder> generateAst(ComponentIdentifier componentIdentifier, ComponentAst componentModel,
                                                 ComponentModelType componentModelType,
                                                 List<MessageProcessorNodeBuilder> messageProcessorNodeBuilders) {
        return generateScopeInAst(DefaultDataSense.COMPONENT_IDENTIFIER_ON_ERROR_SCOPE_IN, componentIdentifier, componentModel,
                                  componentModelType, messageProcessorNodeBuilders);
    }

    /**
     * Builds the event the on-error's processors start from: the event that entered the failing
     * scope, or the given input when the context carries none, plus the error. The error is typed
     * from the unhandled errors that this on-error matches.
     */
    public static class ScopeIn extends SingleNodeTypeResolver {

        @Override
        protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                    TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
            ErrorHandlingContext errorHandlingContext = visitorContext.getErrorHandlingEnvironment().getContext();
            Set<ErrorModel> matchedErrors = findMatchedErrors(errorHandlingContext, createErrorMatcher(messageProcessorNode.getComponentModel()));

            EventType errorEventType = new EventType(Stream.of(new VarDecl(VARIABLE_ERROR, ErrorHandlingUtils.errorType(matchedErrors))));
            EventType scopeEventType = TypeUtils.merge(errorHandlingContext.getArgumentEventType().orElse(inputEventType), errorEventType);

            messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
            messageProcessorNode.annotate(new DefinesTypeAnnotation(scopeEventType));
            return scopeEventType;
        }

        @Override
        protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
            return false;
        }

        @Override
        protected boolean isScope() {
            return true;
        }

        @Override
        protected boolean definesErrorHandlingContext() {
            return false;
        }
    }
}
