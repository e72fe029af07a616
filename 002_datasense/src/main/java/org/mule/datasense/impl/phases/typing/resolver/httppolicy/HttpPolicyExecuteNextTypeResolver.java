package org.mule.datasense.impl.phases.typing.resolver.httppolicy;

import java.util.Optional;

import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.resolver.PassThroughTypeResolver;

/**
 * Types execute-next, which hands the event to the next policy or to the flow. What that returns
 * is not known here, so the event passes through.
 */
public class HttpPolicyExecuteNextTypeResolver extends PassThroughTypeResolver {

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }

}
