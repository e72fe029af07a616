package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.builder.ComponentModelType;

/**
 * A chain of processors typed in order. Its output is what the last processor produces, which
 * already carries whatever the processors propagate, so the chain's own input is not merged in
 * again.
 */
public class ProcessorChainTypeResolver extends PipedChainTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

    @Override
    protected boolean isPropagates(MessageProcessorNode messageProcessorNode) {
        return false;
    }
}
