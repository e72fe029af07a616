/*
 * Types a remove-variable node. It records empty used and defined types and returns the input
 * event minus a declaration named by the variableName parameter. The name comes from the component
 * model's General group, and when it is null nothing is subtracted. The returned event is built
 * from the whole input, and the node reports that it does not propagate.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;
import java.util.stream.Stream;

import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.model.types.VarDecl;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.TypingMuleAstVisitorContext;

/**
 * Removes the variable named by the "variableName" parameter from the event it returns.
 */
public class RemoveVariableTypeResolver extends SingleNodeTypeResolver {

    private static final String FIELD_VARIABLE = "variableName";

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    /**
     * Reads variableName from the General group; a null value gives empty.
     */
    Optional<String> getVarDeclName(MessageProcessorNode messageProcessorNode) {
        // Precondition: the node has a component model, since getComponentModel is dereferenced
        // here with no null check.
        return Optional.ofNullable((String) messageProcessorNode.getComponentModel().getParameter("General", FIELD_VARIABLE).getValue().getRight());
    }

    /**
     * Removal is by name, so the type given to the removed declaration does not matter.
     */
    @Override
    protected EventType resolve(MessageProcessorNode messageProcessorNode, EventType inputEventType,
                                TypingMuleAstVisitor typingMuleAstVisitor, TypingMuleAstVisitorContext visitorContext) {
        messageProcessorNode.annotate(new UsesTypeAnnotation(new EventType()));
        messageProcessorNode.annotate(new DefinesTypeAnnotation(new EventType()));
        // With variableName "foo", this builds an event holding only foo: Any, and minus then
        // subtracts foo from the input. With no name, the event is empty and the input is
        // subtracted by nothing.
        EventType removedEventType = new EventType(getVarDeclName(messageProcessorNode)
                .map(variableName -> Stream.of(new VarDecl(variableName, TypesHelper.getTypeBuilder().anyType().build())))
                .orElse(Stream.empty()));
        return TypeUtils.minus(inputEventType, removedEventType);
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        // False because the returned event is already derived from the whole input, not just from
        // what this node adds.
        return false;
    }
}
