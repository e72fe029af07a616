package org.mule.datasense.impl.phases.typing.resolver.batch;

import java.util.Optional;

import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.resolver.PipedChainTypeResolver;

/**
 * A batch step: its processors run in order on the record. A batch aggregator inside the step is a
 * scope, so it leaves the record as it was.
 */
public class BatchStepTypeResolver extends PipedChainTypeResolver
{

    @Override
    public Optional<ComponentModelType> getComponentModelType()
    {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

}
