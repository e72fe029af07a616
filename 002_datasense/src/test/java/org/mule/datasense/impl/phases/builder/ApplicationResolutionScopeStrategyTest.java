/*
 * Checks that a strategy built from an application-wide scope matches any component. The mock's
 * location and identifier are left unstubbed, and match is still expected to return true.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.class)
public class ApplicationResolutionScopeStrategyTest {

  @Test
  public void testMatchAlwaysReturnsTrue() {
    ApplicationResolutionScope applicationScope = new ApplicationResolutionScope();
    ComponentAst mockComponent = mock(ComponentAst.class);

    ApplicationResolutionScopeStrategy strategy = new ApplicationResolutionScopeStrategy(applicationScope);

    assertTrue(strategy.match(mockComponent));
  }
}
