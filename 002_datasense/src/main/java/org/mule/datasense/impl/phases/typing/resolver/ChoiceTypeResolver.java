package org.mule.datasense.impl.phases.typing.resolver;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;

/**
 * Types a choice router. Only one route runs, so each route is typed from the choice's own input
 * and the result is the union of the routes, as in FirstSuccessfulTypeResolver: a variable typed
 * differently by two routes gets both types, and one set by only some routes becomes optional.
 * Unlike there, the choice's input is propagated.
 */
public class ChoiceTypeResolver extends FirstSuccessfulTypeResolver {

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return true;
    }

    /**
     * A when route: its processors run in order from the choice's input.
     */
    public static class ChoiceWhenTypeResolver extends ProcessorChainTypeResolver {

    }

    /**
     * The otherwise route: its processors run in order from the choice's input.
     */
    public static class ChoiceOtherwiseTypeResolver extends ProcessorChainTypeResolver {

    }
}
