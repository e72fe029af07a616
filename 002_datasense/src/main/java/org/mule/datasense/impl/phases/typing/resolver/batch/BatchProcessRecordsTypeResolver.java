package org.mule.datasense.impl.phases.typing.resolver.batch;

import java.util.Optional;

import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.resolver.PipedChainTypeResolver;

/**
 * The process-records phase of a batch job: each record goes through the steps in order, so every
 * step receives what the previous one produced.
 */
public class BatchProcessRecordsTypeResolver extends PipedChainTypeResolver
{

    @Override
    public Optional<ComponentModelType> getComponentModelType()
    {
        return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
    }

}
