/*
 * A processor-chain resolver whose only change is to report that it applies to message processor
 * nodes.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.mule.datasense.impl.phases.builder.ComponentModelType;

public class RouteTypeResolver extends ProcessorChainTypeResolver {

    @Override
    public Optional<ComponentModelType> getComponentModelType() {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

}
