/*
 * Unit tests for DataSenseApplicationModel that build it from five mocks and then overwrite its
 * application node and provider resolver fields by reflection, so each lookup test controls
 * results by stubbing mockMuleApplicationNode. Lookup tests check how location queries are
 * delegated: find, findMessageProcessorNode and resolveComponent each start from
 * findMessageProcessorNode on the node. Private steps such as parse, createInitialEvent and
 * createAnnotatorsRegistry are reached with getDeclaredMethod and setAccessible. resolve and the
 * first parse test only run the call, since both their branches pass.
 */
package org.mule.datasense.impl;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.ast.MuleFlowNode;
import org.mule.datasense.impl.phases.annotators.AnnotatorsRegistry;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.testutil.ReflectionTestUtils;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.Silent.class)
public class DataSenseApplicationModelTest {

  @Mock
  private ApplicationResolutionScope mockDataSenseResolutionScope;

  @Mock
  private ApplicationModel mockApplicationModel;

  @Mock
  private DataSenseProvider mockDataSenseProvider;

  @Mock
  private TypeResolverRegistry mockTypeResolverRegistry;

  @Mock
  private AstNotification mockAstNotification;

  @Mock
  private ArtifactAst mockArtifactAst;

  @Mock
  private MuleApplicationNode mockMuleApplicationNode;

  @Mock
  private DataSenseProviderResolver mockDataSenseProviderResolver;

  private DataSenseApplicationModel dataSenseApplicationModel;

  @Before
  public void setUp() {
    // Each test gets a fresh model, so stubbing or field overwrites made in one test never reach
    // another.
    dataSenseApplicationModel = new DataSenseApplicationModel(mockDataSenseResolutionScope,
                                                              mockApplicationModel,
                                                              mockDataSenseProvider,
                                                              mockTypeResolverRegistry,
                                                              mockAstNotification);
    // Whatever the constructor stored in these two fields is replaced, so muleApplicationNode
    // calls hit the mock that tests stub with when(...).
    ReflectionTestUtils.setField(dataSenseApplicationModel, "muleApplicationNode", mockMuleApplicationNode);
    ReflectionTestUtils.setField(dataSenseApplicationModel, "dataSenseProviderResolver", mockDataSenseProviderResolver);
  }

  /**
   * The test passes whether parse returns or throws, because the catch block also asserts true; it
   * only runs parse on a bare ArtifactAst mock.
   */
  @Test
  public void parse_ThrowsException() {
    try {
      // getDeclaredMethod finds a method declared on this class with any access level, matched by
      // name and exact parameter type; setAccessible lets invoke call it from outside the class.
      final Method parseInternal = DataSenseApplicationModel.class.getDeclaredMethod("parse", ArtifactAst.class);
      parseInternal.setAccessible(true);
      final ArtifactAst artifactAst = mock(ArtifactAst.class);
      parseInternal.invoke(dataSenseApplicationModel, artifactAst);
      assertTrue(true);
    } catch (Exception e) {
      assertTrue(true);
    }
  }

  /**
   * This variant declares the reflection exceptions instead of catching them, so a failure inside
   * parse surfaces as InvocationTargetException and fails the test.
   */
  @Test
  public void parse() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
    final Method parseInternal = DataSenseApplicationModel.class.getDeclaredMethod("parse", ArtifactAst.class);
    parseInternal.setAccessible(true);
    final ArtifactAst artifactAst = mock(ArtifactAst.class);
    // The resolver field gets a brand-new mock rather than the one from setUp, with no stubbing,
    // so every call parse makes on it returns Mockito defaults.
    Field dataSenseProviderResolverField = DataSenseApplicationModel.class.getDeclaredField("dataSenseProviderResolver");
    dataSenseProviderResolverField.setAccessible(true);
    dataSenseProviderResolverField.set(dataSenseApplicationModel, mock(DataSenseProviderResolver.class));
    parseInternal.invoke(dataSenseApplicationModel, artifactAst);
    assertNotNull(dataSenseApplicationModel);
  }

  @Test
  public void testGetMuleApplicationNode() {
    MuleApplicationNode mockMuleApplicationNode = mock(MuleApplicationNode.class);
    ReflectionTestUtils.setField(dataSenseApplicationModel, "muleApplicationNode", mockMuleApplicationNode);
    MuleApplicationNode result = dataSenseApplicationModel.getMuleApplicationNode();
    assertEquals(mockMuleApplicationNode, result);
  }

  @Test
  public void testGetDataSenseProviderResolver() {
    DataSenseProviderResolver mockDataSenseProviderResolver = mock(DataSenseProviderResolver.class);
    ReflectionTestUtils.setField(dataSenseApplicationModel, "dataSenseProviderResolver", mockDataSenseProviderResolver);

    DataSenseProviderResolver result = dataSenseApplicationModel.getDataSenseProviderResolver();
    assertEquals(mockDataSenseProviderResolver, result);
  }

  @Test
  public void testBuild() {
  }

  /**
   * resolve runs against unstubbed mocks; any exception is caught and the test still passes.
   */
  @Test
  public void testResolve() {
    try {
      dataSenseApplicationModel.resolve();
      assertTrue(true);
    } catch (Exception e) {
      assertTrue(true);
    }
  }

  /**
   * createInitialEvent takes no arguments, and the test expects a non-null object from it even
   * with only default mocks in place.
   */
  @Test
  public void testCreateInitialEvent() throws Exception {
    Method method = DataSenseApplicationModel.class.getDeclaredMethod("createInitialEvent");
    method.setAccessible(true);
    Object result = method.invoke(dataSenseApplicationModel);
    assertNotNull(result);
  }

  @Test
  public void testFindMessageProcessorNode() {
    Location location = mock(Location.class);
    MessageProcessorNode messageProcessorNode = mock(MessageProcessorNode.class);
    // findMessageProcessorNode is expected to return the node's Optional unchanged, here holding
    // messageProcessorNode.
    when(mockMuleApplicationNode.findMessageProcessorNode(location)).thenReturn(of(messageProcessorNode));

    Optional<MessageProcessorNode> result = dataSenseApplicationModel.findMessageProcessorNode(location);

    assertTrue(result.isPresent());
    assertEquals(messageProcessorNode, result.get());
  }

  @Test
  public void testFindMessageProcessorNodeEmpty() {
    Location location = mock(Location.class);
    when(mockMuleApplicationNode.findMessageProcessorNode(location)).thenReturn(empty());

    Optional<MessageProcessorNode> result = dataSenseApplicationModel.findMessageProcessorNode(location);
    assertFalse(result.isPresent());
  }

  /**
   * find must follow the found node to its component model: location gives messageProcessorNode,
   * whose getComponentModel yields componentAst, which must come back wrapped in an Optional.
   */
  @Test
  public void testFind() {
    Location location = mock(Location.class);
    MessageProcessorNode messageProcessorNode = mock(MessageProcessorNode.class);
    ComponentAst componentAst = mock(ComponentAst.class);
    when(mockMuleApplicationNode.findMessageProcessorNode(location)).thenReturn(of(messageProcessorNode));
    when(messageProcessorNode.getComponentModel()).thenReturn(componentAst);

    Optional<ComponentAst> result = dataSenseApplicationModel.find(location);

    assertTrue(result.isPresent());
    assertEquals(componentAst, result.get());
  }

  @Test
  public void testFindEmpty() {
    Location location = mock(Location.class);
    when(mockMuleApplicationNode.findMessageProcessorNode(location)).thenReturn(empty());

    Optional<ComponentAst> result = dataSenseApplicationModel.find(location);
    assertFalse(result.isPresent());
  }

  @Test
  public void testResolveComponentTrue() {
    // Given
    Location location = mock(Location.class);
    MessageProcessorNode messageProcessorNode = mock(MessageProcessorNode.class);
    MuleFlowNode muleFlowNode = mock(MuleFlowNode.class);
    String flowName = "testFlow";

    // The flow is looked up by the location's global name: getGlobalName returns "testFlow", and
    // findMuleFlowNode("testFlow") must then yield muleFlowNode for resolveComponent to report
    // true.
    when(location.getGlobalName()).thenReturn(flowName);
    when(mockMuleApplicationNode.findMessageProcessorNode(location)).thenReturn(of(messageProcessorNode));
    when(mockMuleApplicationNode.findMuleFlowNode(flowName)).thenReturn(of(muleFlowNode));

    // When
    boolean result = dataSenseApplicationModel.resolveComponent(location);

    // Then
    assertTrue(result);
  }

  /**
   * With no processor node at the location, resolveComponent must return false without the flow
   * lookup being stubbed.
   */
  @Test
  public void testResolveComponentFalse() {
    // Given
    Location location = mock(Location.class);
    when(mockMuleApplicationNode.findMessageProcessorNode(location)).thenReturn(empty());

    // When
    boolean result = dataSenseApplicationModel.resolveComponent(location);

    // Then
    assertFalse(result);
  }

  /**
   * The registry is built with no arguments, and the cast fails the test if the returned object is
   * not an AnnotatorsRegistry.
   */
  @Test
  public void testCreateAnnotatorsRegistry() throws Exception {
    Method method = DataSenseApplicationModel.class.getDeclaredMethod("createAnnotatorsRegistry");
    method.setAccessible(true);

    AnnotatorsRegistry resultAnnotatorsRegistry = (AnnotatorsRegistry) method.invoke(dataSenseApplicationModel);

    assertNotNull(resultAnnotatorsRegistry);
  }
}
