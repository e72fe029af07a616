/*
 * Tests that a config-scope strategy matches a component by the file name its location reports,
 * compared with the name given to the scope. Three cases cover a component with no file name, a
 * different name and the same name. Each test builds its own scope for "test-config.xml" and stubs
 * the component-to-location chain first.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.ConfigResolutionScope;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.class)
public class ConfigResolutionScopeStrategyTest {

  @Mock
  private ComponentAst mockComponent;

  @Mock
  private ComponentLocation mockLocation;

  @Test
  public void testMatchReturnsFalseWhenNoFileName() {
    when(mockComponent.getLocation()).thenReturn(mockLocation);
    // An empty Optional stands for a component with no known source file; the strategy is expected
    // to answer false rather than throw.
    when(mockLocation.getFileName()).thenReturn(Optional.empty());

    ConfigResolutionScope scope = new ConfigResolutionScope("test-config.xml");
    ConfigResolutionScopeStrategy strategy = new ConfigResolutionScopeStrategy(scope);

    assertFalse(strategy.match(mockComponent));
  }

  @Test
  public void testMatchReturnsFalseWhenFileNameDoesNotMatch() {
    when(mockComponent.getLocation()).thenReturn(mockLocation);
    // The reported name differs from the scope's "test-config.xml", so no match is expected.
    when(mockLocation.getFileName()).thenReturn(Optional.of("other-config.xml"));

    ConfigResolutionScope scope = new ConfigResolutionScope("test-config.xml");
    ConfigResolutionScopeStrategy strategy = new ConfigResolutionScopeStrategy(scope);

    assertFalse(strategy.match(mockComponent));
  }

  @Test
  public void testMatchReturnsTrueWhenFileNameMatches() {
    when(mockComponent.getLocation()).thenReturn(mockLocation);
    // The reported name equals the scope's name, the only case expected to match.
    when(mockLocation.getFileName()).thenReturn(Optional.of("test-config.xml"));

    ConfigResolutionScope scope = new ConfigResolutionScope("test-config.xml");
    ConfigResolutionScopeStrategy strategy = new ConfigResolutionScopeStrategy(scope);

    assertTrue(strategy.match(mockComponent));
  }
}
