package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.phases.builder.ComponentModelType;

/**
 * A scheduler is a message source whose events carry no payload, attributes or variables, so it
 * uses and defines nothing.
 */
public class SchedulerTypeResolver extends PassThroughTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_SOURCE_NODE);
    }
}
