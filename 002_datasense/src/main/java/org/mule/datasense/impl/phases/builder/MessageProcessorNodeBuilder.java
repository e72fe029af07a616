/*
 * Assembles a MessageProcessorNode tree. The fluent setters record the component model,
 * classification, declared function type and the root and synthetic flags, and the
 * messageProcessor overloads append child builders, creating one and letting a consumer configure
 * it where needed. Nothing becomes a node until build(), which works recursively through the child
 * builders, so a child can still be configured after it has been added.
 */
package org.mule.datasense.impl.phases.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.metadata.api.model.FunctionType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Collects a message processor and its children, then builds the node tree in one go. Children
 * keep the order in which they were added.
 */
public class MessageProcessorNodeBuilder implements AstNodeBuilder<MessageProcessorNode> {

    private final ComponentIdentifier componentIdentifier;
    /**
     * The getter returns this list itself, so callers that add to it change the children that are
     * built later.
     */
    private final List<MessageProcessorNodeBuilder> messageProcessorNodeBuilderList = new ArrayList<>();
    /**
     * Fields left unset stay null and are handed to the node constructor as they are.
     */
    private ComponentAst componentModel;
    private ComponentModelType componentModelType;
    private FunctionType declaredFunctionType;
    /**
     * Both flags start false, and no method clears them once they are set.
     */
    private boolean root;
    private boolean synthetic;

    public MessageProcessorNodeBuilder(ComponentIdentifier componentIdentifier) {
        this.componentIdentifier = componentIdentifier;
    }

    /**
     * The identifier is given as "prefix:name".
     */
    public MessageProcessorNodeBuilder(String componentIdentifier) {
        this(ComponentIdentifier.buildFromStringRepresentation(componentIdentifier));
    }

    public ComponentIdentifier getComponentIdentifier() {
        return componentIdentifier;
    }

    public List<MessageProcessorNodeBuilder> getMessageProcessorNodeBuilderList() {
        return messageProcessorNodeBuilderList;
    }

    public MessageProcessorNodeBuilder config(ComponentAst componentModel) {
        this.componentModel = componentModel;
        return this;
    }

    public MessageProcessorNodeBuilder componentModelType(ComponentModelType componentModelType) {
        this.componentModelType = componentModelType;
        return this;
    }

    public MessageProcessorNodeBuilder declaredFunctionType(FunctionType declaredFunctionType) {
        this.declaredFunctionType = declaredFunctionType;
        return this;
    }

    /**
     * Marks the node as the root processor of a flow.
     */
    public MessageProcessorNodeBuilder root() {
        this.root = true;
        return this;
    }

    /**
     * Marks the node as generated during parsing rather than written in the configuration.
     */
    public MessageProcessorNodeBuilder synthetic() {
        this.synthetic = true;
        return this;
    }

    public MessageProcessorNodeBuilder messageProcessor(MessageProcessorNodeBuilder messageProcessorNodeBuilder) {
        messageProcessorNodeBuilderList.add(messageProcessorNodeBuilder);
        return this;
    }

    public MessageProcessorNodeBuilder messageProcessor(ComponentIdentifier componentIdentifier,
            Consumer<MessageProcessorNodeBuilder> consumer) {
        // The child is added only after the consumer returns, so a consumer that throws leaves the
        // list unchanged.
        MessageProcessorNodeBuilder messageProcessorNodeBuilder = new MessageProcessorNodeBuilder(componentIdentifier);
        consumer.accept(messageProcessorNodeBuilder);
        return messageProcessor(messageProcessorNodeBuilder);
    }

    public MessageProcessorNodeBuilder messageProcessor(String componentIdentifier,
            Consumer<MessageProcessorNodeBuilder> consumer) {
        return messageProcessor(ComponentIdentifier.buildFromStringRepresentation(componentIdentifier), consumer);
    }

    public MessageProcessorNodeBuilder messageProcessor(String componentIdentifier) {
        // Adds a leaf child that has only an identifier; its model, type and flags stay unset.
        return messageProcessor(new MessageProcessorNodeBuilder(componentIdentifier));
    }

    /**
     * Children are built first; each built child then gets the new node as its parent.
     */
    @Override
    public MessageProcessorNode build() {
        // Every call to build() creates fresh nodes from the same builders, so two calls give two
        // independent trees.
        List<MessageProcessorNode> messageProcessorNodes = messageProcessorNodeBuilderList.stream()
                .map(MessageProcessorNodeBuilder::build)
                .collect(Collectors.toList());
        MessageProcessorNode messageProcessorNode = new MessageProcessorNode(componentIdentifier, componentModel,
                messageProcessorNodes, declaredFunctionType, componentModelType, synthetic);
        // The root flag is applied after construction because the constructor takes no parameter
        // for it.
        messageProcessorNode.setRootMessageProcessorNode(root);
        // This is the only place the children get their parent; the node returned here gets its
        // own parent from whoever builds the level above, such as the flow builder for a root.
        messageProcessorNodes.forEach(child -> child.setParentAstNode(messageProcessorNode));
        return messageProcessorNode;
    }
}
