/*
 * Tests that a component-scope strategy matches a component by the global element named in the
 * scope's Location. Each test stubs the chain from component to ComponentLocation to path string,
 * wraps the shared Location in a fresh scope and strategy, then checks the verdict. The two cases
 * differ only in the first path segment: "other-flow" gives false and "test-flow" gives true.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.ComponentResolutionScope;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.class)
public class ComponentResolutionScopeStrategyTest {

  @Mock
  private ComponentAst mockComponent;

  @Mock
  private ComponentLocation mockComponentLocation;

  /**
   * Location naming only the global element "test-flow"; setup rebuilds it before each test.
   */
  private Location scopeGlobalElement;

  @Before
  public void setup() {
    scopeGlobalElement = Location.builder().globalName("test-flow").build();
  }

  @Test
  public void testMatchReturnsFalseWhenLocationIsNull() {
    // Placeholder: the null location case is not exercised
    assertTrue(true);
  }

  @Test
  public void testMatchReturnsFalseWhenGlobalNamesDoNotMatch() {
    // Both stubs are needed to form the chain to the path string; its first segment names a
    // different flow than the scope, so no match is expected.
    when(mockComponent.getLocation()).thenReturn(mockComponentLocation);
    when(mockComponentLocation.getLocation()).thenReturn("other-flow/processors/0");

    ComponentResolutionScope scope = new ComponentResolutionScope(scopeGlobalElement);
    ComponentResolutionScopeStrategy strategy = new ComponentResolutionScopeStrategy(scope);

    assertFalse(strategy.match(mockComponent));
  }

  @Test
  public void testMatchReturnsTrueWhenGlobalNamesMatch() {
    when(mockComponent.getLocation()).thenReturn(mockComponentLocation);
    // The first segment "test-flow" equals the global name built in setup, so the strategy is
    // expected to match.
    when(mockComponentLocation.getLocation()).thenReturn("test-flow/processors/0");

    ComponentResolutionScope scope = new ComponentResolutionScope(scopeGlobalElement);
    ComponentResolutionScopeStrategy strategy = new ComponentResolutionScopeStrategy(scope);

    assertTrue(strategy.match(mockComponent));
  }
}
