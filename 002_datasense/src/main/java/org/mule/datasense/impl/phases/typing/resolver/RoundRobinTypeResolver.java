/*
 * Reuses FirstSuccessfulTypeResolver unchanged and declares no members of its own.
 */
package org.mule.datasense.impl.phases.typing.resolver;

public class RoundRobinTypeResolver extends FirstSuccessfulTypeResolver {

}
