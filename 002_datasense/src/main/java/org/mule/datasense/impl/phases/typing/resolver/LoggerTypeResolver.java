package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.phases.builder.ComponentModelType;

/**
 * A logger only reads the event for its message, so it is typed as a pass-through processor. Its
 * parameters are not read.
 */
public class LoggerTypeResolver extends PassThroughTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }
}
