/*
 * Try scope typed exactly like a processor chain; it adds nothing to ProcessorChainTypeResolver.
 */
package org.mule.datasense.impl.phases.typing.resolver;

public class TryTypeResolver extends ProcessorChainTypeResolver
{

}
