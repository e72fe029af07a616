/*
 * Abstract base for structural-node resolvers; it adds nothing to BaseTypeResolver.
 */
package org.mule.datasense.impl.phases.typing.resolver;

public abstract class StructuralNodeTypeResolver extends BaseTypeResolver
{

}
