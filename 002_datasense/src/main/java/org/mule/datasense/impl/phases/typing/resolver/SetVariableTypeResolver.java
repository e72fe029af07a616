/*
 * Types a node that sets a flow variable: it reads the variable's name from the node's parameters.
 * It then gives the base resolver a builder step that declares that variable, typed by the
 * expression resolved for the node.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;
import java.util.function.Consumer;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.MuleEventExprBuilder;
import org.mule.datasense.impl.model.event.ValueExprBuilder;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

public class SetVariableTypeResolver extends SetMuleEventDataTypeResolver
{

    private static final String FIELD_VARIABLE = "variableName";

    @Override
    protected Consumer<MuleEventExprBuilder> getMuleEventExprBuilderConsumer(final MessageProcessorNode messageProcessorNode,
                                                                             final EventType inputEventType,
                                                                             final TypingMuleAstVisitor typingMuleAstVisitor,
                                                                             final TypingMuleAstVisitorContext visitorContext)
    {
        // The name is looked up when the consumer runs, not when it is created. If no name is
        // found, the Optional is empty and the builder is left untouched. So no variable gets
        // declared rather than one with a null name.
        return muleEventExprBuilder -> getVarDeclName(messageProcessorNode)
                .ifPresent(variableName -> muleEventExprBuilder.variable(variableName, v -> v.value(new ValueExprBuilder(resolveExprBuilder(messageProcessorNode)))));
    }

    private Optional<String> getVarDeclName(final MessageProcessorNode messageProcessorNode)
    {
        // Reads the "variableName" parameter of the "General" group and casts the right side of
        // its value to String. ofNullable turns a missing value into an empty Optional.
        return Optional.ofNullable((String) messageProcessorNode.getComponentModel().getParameter("General", FIELD_VARIABLE).getValue().getRight());
    }
}
