package org.mule.datasense.impl.phases.typing.resolver.munit;

import java.util.Optional;

import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.typing.resolver.PipedChainTypeResolver;

/**
 * The behavior section of a test-framework test: its processors run in order, and the event goes on
 * to the next section of the test.
 */
public class MUnitTestBehaviorTypeResolver extends PipedChainTypeResolver {

  @Override
  public Optional<ComponentModelType> getComponentModelType() {
    return Optional.of(ComponentModelType.MESSAGE_PROCESSOR_NODE);
  }

}
