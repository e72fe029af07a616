package org.mule.datasense.impl.phases.typing.resolver;

/**
 * A marker base class for the {@link BaseTypeResolver}s that resolve a single node.
 */
public abstract class SingleNodeTypeResolver extends BaseTypeResolver {
}
