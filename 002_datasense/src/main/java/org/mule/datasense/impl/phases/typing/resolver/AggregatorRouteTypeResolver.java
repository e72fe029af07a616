package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.DefaultDataSense;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MuleAstParseProvider;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitor;
import org.mule.datasense.impl.phases.scoping.ExpectedAstVisitorContext;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

/**
 * Types an aggregator route (incremental-aggregation or aggregation-complete). AggregatorTypeResolver
 * hands each route an input already overridden with the aggregated event; the route's processors
 * run in order after a synthetic scope-in that records that event.
 */
public class AggregatorRouteTypeResolver extends PipedChainTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    /**
     * The synthetic scope-in shares the route's component model and comes first; there is no
     * scope-out.
     */
    @Override
    public Optional<MuleAstParseProvider> getParseProvider() {
        return Optional.of((componentIdentifier, componentModel, componentModelType, messageProcessorNodeBuilders,
                            muleAstParserContext) -> generateScopeInAst(DefaultDataSense.COMPONENT_IDENTIFIER_AGGREGATORS_ROUTE_SCOPE_IN,
                                                                        componentIdentifier, componentModel, componentModelType,
                                                                        messageProcessorNodeBuilders));
    }

    /**
     * Records the route's input as what the route's processors start from, and hands on that very
     * instance.
     */
    public static class ScopeIn extends SingleNodeTypeResolver {

        @Override
        protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                    TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
            messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
            messageProcessorNode.annotate(new DefinesTypeAnnotation(inputEventType));
            return inputEventType;
        }

        /**
         * Expectations from the route's processors pass through unchanged.
         */
        @Override
        public EventType generateExpected(MessageProcessorNode messageProcessorNode, ExpectedAstVisitor expectedAstVisitor,
                                          ExpectedAstVisitorContext visitorContext) {
            return visitorContext.getExpectedEventType();
        }

        @Override
        protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
            return true;
        }
    }
}
