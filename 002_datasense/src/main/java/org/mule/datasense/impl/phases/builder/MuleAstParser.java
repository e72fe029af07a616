/*
 * Turns a Mule component tree into a tree of AstNodeBuilder objects by recursive descent, where
 * parse handles one component and getAstNodeBuilder parses its direct children by calling parse
 * again. Flow-like elements with an id get a MuleFlowNodeBuilder wrapping a processor builder for
 * the same component; everything else gets a builder from a MuleAstParseProvider or a generic
 * MessageProcessorNodeBuilder. The MuleAstParserContext is shared across the whole recursion and
 * is told when each component is entered and exited.
 */
package org.mule.datasense.impl.phases.builder;

import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_ERROR_HANDLER;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_FLOW;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_GLOBAL_ERROR_HANDLER;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_MUNIT_TEST;
import static org.mule.datasense.impl.DefaultDataSense.COMPONENT_IDENTIFIER_SUBFLOW;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleAstParser {

    /**
     * Schema namespace URIs, each paired with a _PREFIX constant holding the short prefix for that
     * namespace.
     */
    public static final String MULE_CORE = "http://www.mulesoft.org/schema/mule/core";
    public static final String MULE_CORE_PREFIX = "mule";
    public static final String MULE_EE_CORE = "http://www.mulesoft.org/schema/mule/ee/core";
    public static final String MULE_EE_CORE_PREFIX = "ee";
    public static final String MULE_TRACING_PREFIX = "tracing";
    public static final String MULE_TRACING = "http://www.mulesoft.org/schema/mule/tracing";
    public static final String MULE_EE_BATCH = "http://www.mulesoft.org/schema/mule/batch";
    public static final String MULE_EE_BATCH_PREFIX = "batch";
    public static final String MULE_MUNIT = "http://www.mulesoft.org/schema/mule/munit";
    public static final String MULE_MUNIT_PREFIX = "munit";
    public static final String MULE_AGGREGATORS = "http://www.mulesoft.org/schema/mule/aggregators";
    public static final String MULE_AGGREGATORS_PREFIX = "aggregators";
    public static final String MULE_HTTP_POLICY = "http://www.mulesoft.org/schema/mule/http-policy";
    public static final String MULE_HTTP_POLICY_PREFIX = "http-policy";

    /**
     * Identifiers treated as flow containers; the plain error handler is swapped for the global
     * error handler identifier only when its inner processor is built.
     */
    private static Set<ComponentIdentifier> FLOW_COMPONENT_IDENTIFIERS = Stream.of(COMPONENT_IDENTIFIER_FLOW, COMPONENT_IDENTIFIER_SUBFLOW,
            COMPONENT_IDENTIFIER_MUNIT_TEST, COMPONENT_IDENTIFIER_MUNIT_BEFORE_TEST, COMPONENT_IDENTIFIER_MUNIT_AFTER_TEST,
            COMPONENT_IDENTIFIER_MUNIT_BEFORE_SUITE, COMPONENT_IDENTIFIER_MUNIT_AFTER_SUITE, COMPONENT_IDENTIFIER_ERROR_HANDLER,
            COMPONENT_IDENTIFIER_MULE_HTTP_POLICY_PROXY)
                    .collect(Collectors.toSet());

    public Optional<AstNodeBuilder> parse(ComponentAst componentModel, MuleAstParserContext muleAstParserContext) {
        // Every call enters here and exits before returning, so nested parse calls made from
        // getAstNodeBuilder are bracketed inside their parent's enter and exit.
        muleAstParserContext.enter(componentModel);
        Optional<AstNodeBuilder> result = Optional.empty();

        ComponentIdentifier componentIdentifier = componentModel.getIdentifier();
        // A flow-like identifier without a component id falls through to the generic path, like
        // any other component.
        if (FLOW_COMPONENT_IDENTIFIERS.contains(componentIdentifier) && componentModel.getComponentId().isPresent()) {
            MuleFlowNodeBuilder muleFlowNodeBuilder = new MuleFlowNodeBuilder(componentModel.getIdentifier());
            muleFlowNodeBuilder.config(componentModel);
            // With no strategy in the context, everything is traversed.
            boolean traverse = muleAstParserContext.getDataSenseResolutionScopeStrategy()
                    .map(dataSenseResolutionScopeStrategy -> dataSenseResolutionScopeStrategy.match(componentModel))
                    .orElse(true);
            if (traverse) {
                // Only the inner processor builder gets the changed identifier; the
                // MuleFlowNodeBuilder keeps the original one.
                ComponentIdentifier customizedComponentIdentifier = componentIdentifier;
                if (COMPONENT_IDENTIFIER_ERROR_HANDLER.equals(componentIdentifier)) {
                    customizedComponentIdentifier = COMPONENT_IDENTIFIER_GLOBAL_ERROR_HANDLER;
                }
                // The same component is built a second time as a processor, which parses its
                // children; an empty result or one that is not a MessageProcessorNodeBuilder
                // leaves the flow builder with no processor.
                getAstNodeBuilder(componentModel, muleAstParserContext, customizedComponentIdentifier).ifPresent(astNodeBuilder -> {
                    if (astNodeBuilder instanceof MessageProcessorNodeBuilder) {
                        MessageProcessorNodeBuilder messageProcessorNodeBuilder = (MessageProcessorNodeBuilder) astNodeBuilder;
                        muleFlowNodeBuilder.messageProcessor(messageProcessorNodeBuilder);
                    }
                });
            }
            // Returned even when the strategy rejected the flow, so out-of-scope flows still
            // appear, just with no processor added.
            result = Optional.of(muleFlowNodeBuilder);
        } else {
            result = getAstNodeBuilder(componentModel, muleAstParserContext, componentIdentifier);
        }

        // Empty here only when the classifier gave no type or a parse provider returned empty.
        if (!result.isPresent()) {
            muleAstParserContext.astlogger().debug("Ignoring unknown element " + componentIdentifier);
        }

        muleAstParserContext.exit(componentModel);
        return result;
    }

    /**
     * Returns empty without touching children when the component cannot be classified, so an
     * unclassified element hides its whole subtree.
     */
    private Optional<AstNodeBuilder> getAstNodeBuilder(ComponentAst componentModel, MuleAstParserContext muleAstParserContext,
            ComponentIdentifier componentIdentifier) {
        Optional<AstNodeBuilder> result = muleAstParserContext.getComponentModelType(componentModel).map(componentModelType -> {
            // The stream is lazy: children are parsed only when collect or forEach consumes it
            // below, and each branch consumes it once, as a Stream allows. Empty child results and
            // builders that are not MessageProcessorNodeBuilder instances are dropped.
            Stream<MessageProcessorNodeBuilder> messageProcessorNodeBuilders =
                    componentModel.directChildrenStream()
                            .map(innerComponentModel -> parse(innerComponentModel, muleAstParserContext))
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .filter(astNodeBuilder -> astNodeBuilder instanceof MessageProcessorNodeBuilder)
                            .map(astNodeBuilder -> (MessageProcessorNodeBuilder) astNodeBuilder);
            // Check if there is a known custom parse provider for this component
            MuleAstParseProvider parseProvider = muleAstParserContext.getParseProvider(componentModel).orElse(null);
            if (parseProvider != null) {
                // A provider returning empty maps to null here, which makes the outer map yield an
                // empty Optional.
                return parseProvider.parse(componentIdentifier,
                        componentModel,
                        componentModelType,
                        messageProcessorNodeBuilders.collect(Collectors.toList()),
                        muleAstParserContext)
                        .orElse(null);
            } else {
                // Otherwise use a generic message processor builder
                MessageProcessorNodeBuilder messageProcessorNodeBuilder = new MessageProcessorNodeBuilder(componentIdentifier);
                // Config and type are set first; children are attached afterwards in the order
                // directChildrenStream yields them.
                messageProcessorNodeBuilder.config(componentModel);
                messageProcessorNodeBuilder.componentModelType(componentModelType);
                messageProcessorNodeBuilders.forEach(messageProcessorNodeBuilder::messageProcessor);
                return messageProcessorNodeBuilder;
            }
        });
        return result;
    }

}
