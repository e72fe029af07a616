package org.mule.datasense.impl.phases.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.runtime.api.component.ComponentIdentifier;

/**
 * Builds the application node with its flows, in the order they were added.
 */
public class MuleApplicationNodeBuilder implements AstNodeBuilder<MuleApplicationNode> {

    private final ComponentIdentifier componentIdentifier;
    private final List<MuleFlowNodeBuilder> muleFlowNodeBuilders = new ArrayList<>();
    private String name;

    public MuleApplicationNodeBuilder(ComponentIdentifier componentIdentifier) {
        this.componentIdentifier = componentIdentifier;
    }

    public MuleApplicationNodeBuilder name(String name) {
        this.name = name;
        return this;
    }

    public MuleApplicationNodeBuilder muleFlow(MuleFlowNodeBuilder muleFlowNodeBuilder) {
        muleFlowNodeBuilders.add(muleFlowNodeBuilder);
        return this;
    }

    /**
     * Each built flow gets the application node as its parent.
     */
    @Override
    public MuleApplicationNode build() {
        List<MuleFlowNode> muleFlowNodes = muleFlowNodeBuilders.stream()
                .map(MuleFlowNodeBuilder::build)
                .collect(Collectors.toList());
        MuleApplicationNode muleApplicationNode =
                new NamedMuleApplicationNode(componentIdentifier, muleFlowNodes.stream(), name);
        muleFlowNodes.forEach(muleFlowNode -> muleFlowNode.setParentAstNode(muleApplicationNode));
        return muleApplicationNode;
    }

    /**
     * A node's name can only be set from the node itself, so the name is given here at
     * construction.
     */
    private static class NamedMuleApplicationNode extends MuleApplicationNode {

        NamedMuleApplicationNode(ComponentIdentifier componentIdentifier, Stream<MuleFlowNode> muleFlowNodes,
                String name) {
            super(componentIdentifier, muleFlowNodes);
            setName(name);
        }
    }
}
