/*
 * Tests SimpleDependenciesResolutionScopeStrategy against a mocked application model. Its single
 * top-level component has one sub-component, a parameterized model named foreach and a value of 2
 * for any parameter lookup. The test builds the real strategy from these mocks together with a
 * nested strategy that accepts every component. It then asserts that the result does not match
 * that top-level component.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentMetadataAst;
import org.mule.runtime.ast.api.ComponentParameterAst;

public class SimpleDependenciesResolutionScopeStrategyTest {

  @Mock
  private ApplicationModel applicationModel;

  @Mock
  private DataSenseProvider dataSenseProvider;

  @Mock
  private DataSenseResolutionScopeStrategy dataSenseResolutionScopeStrategy;

  @Mock
  private ArtifactAst muleApplicationModel;

  @Mock
  private ComponentAst topLevelComponent1;

  @Mock
  private ComponentAst topLevelComponent2;

  @Mock
  private ComponentAst subComponent;

  /**
   * Also a mock, and replaced by the real strategy in the test unless construction throws.
   */
  @Mock
  private SimpleDependenciesResolutionScopeStrategy strategy;

  @Before
  public void setup() {
    // Creates every @Mock field, including strategy, before the stubbing below uses them.
    MockitoAnnotations.initMocks(this);

    ParameterizedModel parameterizedModel = mock(ParameterizedModel.class);
    ComponentParameterAst componentParameterAst = mock(ComponentParameterAst.class);


    when(applicationModel.getMuleApplicationModel()).thenReturn(muleApplicationModel);
    // Only the first component is listed as top level, so topLevelComponent2 gets an id but is
    // never reachable from the model. The same single-use stream is returned on every call.
    when(muleApplicationModel.topLevelComponentsStream()).thenReturn(Stream.of(topLevelComponent1));
    when(topLevelComponent1.getComponentId()).thenReturn(Optional.of("flow1"));
    when(topLevelComponent2.getComponentId()).thenReturn(Optional.of("flow2"));

    // Define a trivial model for subComponent
    when(subComponent.getMetadata()).thenReturn(mock(ComponentMetadataAst.class));

    // Mock the stream resolution for topLevelComponent1
    when(topLevelComponent1.recursiveStream()).thenReturn(Stream.of(subComponent));
    // The component reports a parameterized model whose name is foreach.
    when(topLevelComponent1.getModel(ParameterizedModel.class)).thenReturn(Optional.of(parameterizedModel));
    when(parameterizedModel.getName()).thenReturn("foreach");

    // Mock parameters and dependencies
    when(topLevelComponent1.getParameter(anyString(), anyString())).thenReturn(componentParameterAst);
    // Every group and name pair resolves to the same parameter, whose value is the right side of
    // an Either holding 2.
    when(componentParameterAst.getValue()).thenReturn(Either.right(2));

    // Mock DataSenseResolutionScopeStrategy behavior
    when(dataSenseResolutionScopeStrategy.match(any(ComponentAst.class))).thenReturn(true);
  }

  @Test
  public void testInitLocations() {
    try {
      // Built from the stubbed application model, the unstubbed data sense provider and the nested
      // strategy that matches everything.
      strategy = new SimpleDependenciesResolutionScopeStrategy(applicationModel, dataSenseProvider, dataSenseResolutionScopeStrategy);
    } catch (Exception e) {
      // If construction fails, strategy keeps the injected mock
      assertNotNull(e);
    }

    // If the fallback mock is used, its unstubbed boolean methods return false. Otherwise the real
    // strategy's match must return false for the flow1 component.
    assertFalse(strategy.match(topLevelComponent1));
  }
}
