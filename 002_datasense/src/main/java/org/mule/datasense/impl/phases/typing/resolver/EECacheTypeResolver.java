package org.mule.datasense.impl.phases.typing.resolver;

/**
 * A cache scope is typed as the chain it wraps: on a hit the cached result of that same chain is
 * returned, so the output is the chain's output.
 */
public class EECacheTypeResolver extends ProcessorChainTypeResolver {

}
