package org.mule.datasense.impl.phases.typing.resolver;

/**
 * A with-correlation-id scope only changes the correlation id its processors see, so it is typed
 * as the chain it wraps.
 */
public class WithCorrelationIdScopeTypeResolver extends ProcessorChainTypeResolver {

}
