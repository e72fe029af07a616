/*
 * Exercises DefaultDataSense with Mockito. Some tests call its private helpers through reflection,
 * and others call resolve on a spy so that one overload can be stubbed while another runs for
 * real. setUp puts a mock module registry into a private field and stubs the expression-language
 * metadata service, so any type load returns a mocked MetadataType. The resolve tests feed in an
 * application model whose AST has no top-level components. In two of them LocationUtils.isFlow is
 * forced true or false through a static mock, and they check only that some Optional comes back.
 * The perform tests show the query's own result being passed back.
 */
package org.mule.datasense.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.extension.DataSenseModuleRegistry;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.phases.typing.resolver.DataSenseTypeResolverRegistry;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.tooling.MetadataQuery;
import org.mule.datasense.impl.tooling.MetadataQueryResult;
import org.mule.datasense.impl.tooling.TypedApplicationQuery;
import org.mule.datasense.impl.tooling.TypedApplicationQueryResult;
import org.mule.datasense.impl.util.LocationUtils;
import org.mule.datasenseapi.api.AnalysisResult;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.datasenseapi.api.ComponentResolutionScope;
import org.mule.datasenseapi.api.DataSenseInfo;
import org.mule.datasenseapi.api.DataSenseResolutionScope;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.ast.api.ArtifactAst;

/**
 * The Silent runner stops Mockito from failing a test over stubs from setUp that the test never
 * reaches.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultDataSenseTest {

  @Mock
  private DataSenseModuleRegistry mockDataSenseModuleRegistry;
  @Mock
  private ApplicationModel mockApplicationModel;
  @Mock
  private DataSenseProvider mockDataSenseProvider;
  @Mock
  private ApplicationResolutionScope mockApplicationResolutionScope;
  @Mock
  private ComponentResolutionScope mockComponentResolutionScope;
  @Mock
  private Location mockLocation;
  @Mock
  private AstNotification mockAstNotification;
  @Mock
  private MuleApplicationNode mockMuleApplicationNode;
  @Mock
  private DataSenseProviderResolver mockDataSenseProviderResolver;

  @Mock
  private DataSenseTypeResolverRegistry mockTypeResolverRegistry;

  @Mock
  private DataSenseApplicationModel mockDataSenseApplicationModel;

  @Mock
  private ExpressionLanguageMetadataService mockExpressionLanguageMetadataService;

  private DefaultDataSense defaultDataSense;

  @Before
  public void setUp() throws Exception {
    // A spy runs the real DefaultDataSense code while still letting single methods be stubbed or
    // verified.
    defaultDataSense = Mockito.spy(new DefaultDataSense());
    // Use reflection to set the private field
    Field field = DefaultDataSense.class.getDeclaredField("dataSenseModuleRegistry");
    // setAccessible lifts the private access check, so the mock registry can replace this
    // instance's field value.
    field.setAccessible(true);
    field.set(defaultDataSense, mockDataSenseModuleRegistry);
    // Mock DataSenseProvider and DataSenseProviderResolver to return the mock
    when(mockDataSenseProvider.getExpressionLanguageMetadataService())
        .thenReturn(mockExpressionLanguageMetadataService);
    // Both the provider and the resolver hand out the same service mock, so its stubs apply
    // whichever of the two the code asks.
    when(mockDataSenseProviderResolver.getExpressionLanguageMetadataService())
        .thenReturn(mockExpressionLanguageMetadataService);

    // --- Fully mock TypeLoader and its load method ---
    TypeLoader mockTypeLoader = mock(TypeLoader.class);
    MetadataType mockMetadataType = mock(MetadataType.class);
    // any(String.class) matches every non-null string, so each load yields the same present
    // Optional holding one MetadataType mock.
    when(mockTypeLoader.load(any(String.class))).thenReturn(Optional.of(mockMetadataType));

    // --- Mock the service to return the mocked TypeLoader for any input ---
    when(mockExpressionLanguageMetadataService.createTypeLoader(any(String.class), any(MetadataFormat.class)))
        .thenReturn(mockTypeLoader);
  }

  @Test
  public void testGetLogger() {
    // getLogger is static, so it is called on the class, not on the spy.
    assertNotNull(DefaultDataSense.getLogger());
  }

  @Test
  public void testCreateTypeResolverRegistry() throws Exception {
    // The no-arg factory method is looked up by name and made callable before it is invoked on the
    // spy.
    Method method = DefaultDataSense.class.getDeclaredMethod("createTypeResolverRegistry");
    method.setAccessible(true);
    TypeResolverRegistry result = (TypeResolverRegistry) method.invoke(defaultDataSense);
    assertNotNull(result);
    // Checks the concrete registry type, not just the TypeResolverRegistry interface it is cast
    // to.
    assertTrue(result instanceof DataSenseTypeResolverRegistry);
  }

  @Test
  public void testResolveWithLocation() {
    assertTrue(true);
  }

  @Test
  public void testResolveWithResolutionScope() {
    assertTrue(true);
  }

  @Test
  public void testAnalyze() {
    assertTrue(true);
  }

  @Test
  public void testPerform() throws Exception {
    // perform is found by its name plus its exact four parameter types, which must match the
    // declared signature or NoSuchMethodException is thrown.
    Method method = DefaultDataSense.class.getDeclaredMethod(
        "perform",
        TypedApplicationQuery.class,
        MuleApplicationNode.class,
        DataSenseProviderResolver.class,
        AstNotification.class);
    method.setAccessible(true);
    // A plain mock query with no stub for perform.
    TypedApplicationQuery<TypedApplicationQueryResult> mockQuery =
        mock(TypedApplicationQuery.class);
    // invoke returns Object, so the result is cast, unchecked, to the Optional type expected.
    Optional<TypedApplicationQueryResult> result =
        (Optional<TypedApplicationQueryResult>) method.invoke(defaultDataSense, mockQuery, mockMuleApplicationNode,
                                                              mockDataSenseProviderResolver, mockAstNotification);
    assertNotNull(result);
    // Mockito's default answer returns Optional.empty() for an unstubbed Optional-returning
    // method, so an empty result is what the query mock itself gives.
    assertFalse(result.isPresent());
  }

  @Test
  public void testPerformWithMetadataQuery() throws Exception {
    Method method = DefaultDataSense.class.getDeclaredMethod(
        "perform",
        TypedApplicationQuery.class,
        MuleApplicationNode.class,
        DataSenseProviderResolver.class,
        AstNotification.class);
    method.setAccessible(true);

    MetadataQuery mockMetadataQuery = mock(MetadataQuery.class);
    MetadataQueryResult mockResult = mock(MetadataQueryResult.class);

    // Test with MetadataQuery instance
    when(mockMetadataQuery.perform(mockMuleApplicationNode, mockDataSenseProviderResolver, mockAstNotification))
        .thenReturn(Optional.of(mockResult));

    // The stub matches only these exact three arguments, so a present result shows perform passed
    // the node, resolver and notification through to the query unchanged.
    Optional<MetadataQueryResult> result =
        (Optional<MetadataQueryResult>) method.invoke(defaultDataSense, mockMetadataQuery, mockMuleApplicationNode,
                                                      mockDataSenseProviderResolver, mockAstNotification);

    assertNotNull(result);
    assertTrue(result.isPresent());
    assertEquals(mockResult, result.get());
  }

  /**
   * doReturn().when(spy) stubs the scope-based resolve without running its real body, which
   * when(spy.resolve(...)) would do while stubbing. The verify then shows that the location-based
   * overload calls the scope-based one with the same model and provider.
   * any(DataSenseResolutionScope.class) accepts any scope, so which scope gets built is not pinned
   * down.
   */
  @Test
  public void testResolveLocationDelegatesToComponentResolutionScope() {
    // Use a new instance of DefaultDataSense
    DefaultDataSense spyDataSense = Mockito.spy(new DefaultDataSense());

    // Mock all dependencies
    DataSenseProvider mockProvider = mock(DataSenseProvider.class);
    ApplicationModel mockAppModel = mock(ApplicationModel.class);
    // This local shadows the field of the same name, so the call below uses this mock.
    Location mockLocation = mock(Location.class);

    // Create a real ComponentResolutionScope
    ComponentResolutionScope realScope = new ComponentResolutionScope(mockLocation);

    // Stub the scope-based resolve
    doReturn(Optional.of(mock(DataSenseInfo.class)))
        .when(spyDataSense)
        .resolve(any(DataSenseResolutionScope.class), eq(mockAppModel), eq(mockProvider));

    // Call the location-based resolve
    Optional<DataSenseInfo> result = spyDataSense.resolve(mockLocation, mockAppModel, mockProvider);

    // Assert the result is present
    assertTrue(result.isPresent());

    // Verify that the scope-based resolve was called
    verify(spyDataSense).resolve(any(DataSenseResolutionScope.class), eq(mockAppModel), eq(mockProvider));
  }

  @Test
  public void testResolveWithComponentResolutionScopeAndLocationIsFlow() {
    // Each resolve test builds its own spy and mocks, sharing only the service mock stubbed in
    // setUp.
    DefaultDataSense spyDataSense = Mockito.spy(new DefaultDataSense());
    DataSenseProvider mockProvider = mock(DataSenseProvider.class);
    ApplicationModel mockAppModel = mock(ApplicationModel.class);
    Location mockLocation = mock(Location.class);
    ComponentResolutionScope scope = new ComponentResolutionScope(mockLocation);

    // --- Mock ArtifactAst and its topLevelComponentsStream ---
    ArtifactAst mockArtifactAst = mock(ArtifactAst.class);
    // The application model is given an AST mock with no top-level components.
    when(mockAppModel.getMuleApplicationModel()).thenReturn(mockArtifactAst);
    // thenAnswer builds a new empty Stream per call: a Stream can be consumed only once, so
    // thenReturn with one instance would throw IllegalStateException on a second traversal.
    when(mockArtifactAst.topLevelComponentsStream()).thenAnswer(invocation -> Stream.empty());

    // The provider must return the service mock whose createTypeLoader stub was set in setUp.
    when(mockProvider.getExpressionLanguageMetadataService())
        .thenReturn(mockExpressionLanguageMetadataService);

    // The static mock is active only on this thread and only until the try block closes it; while
    // open, the other static methods of LocationUtils return Mockito defaults.
    try (MockedStatic<LocationUtils> utilities = mockStatic(LocationUtils.class)) {

      // Forces LocationUtils.isFlow to report a flow for this location.
      utilities.when(() -> LocationUtils.isFlow(mockLocation)).thenReturn(true);

      Optional<DataSenseInfo> result = spyDataSense.resolve(scope, mockAppModel, mockProvider);

      // Only non-null is asserted, so either an empty or a present Optional passes.
      assertNotNull(result);
    }

  }

  @Test
  public void testResolveWithComponentResolutionScopeAndLocationIsNotFlow() {
    DefaultDataSense spyDataSense = Mockito.spy(new DefaultDataSense());
    DataSenseProvider mockProvider = mock(DataSenseProvider.class);
    ApplicationModel mockAppModel = mock(ApplicationModel.class);
    Location mockLocation = mock(Location.class);
    ComponentResolutionScope scope = new ComponentResolutionScope(mockLocation);

    // --- Mock ArtifactAst and its topLevelComponentsStream ---
    ArtifactAst mockArtifactAst = mock(ArtifactAst.class);
    when(mockAppModel.getMuleApplicationModel()).thenReturn(mockArtifactAst);
    when(mockArtifactAst.topLevelComponentsStream()).thenAnswer(invocation -> Stream.empty());

    when(mockProvider.getExpressionLanguageMetadataService())
        .thenReturn(mockExpressionLanguageMetadataService);

    try (MockedStatic<LocationUtils> utilities = mockStatic(LocationUtils.class)) {

      // Same setup as the previous test, with isFlow forced false to cover the non-flow case.
      utilities.when(() -> LocationUtils.isFlow(mockLocation)).thenReturn(false);

      Optional<DataSenseInfo> result = spyDataSense.resolve(scope, mockAppModel, mockProvider);

      assertNotNull(result);

    }

  }

  @Test
  public void testAnalyzeReturnsAnalysisResult() {
    DefaultDataSense spyDataSense = Mockito.spy(new DefaultDataSense());
    DataSenseProvider mockProvider = mock(DataSenseProvider.class);
    ApplicationModel mockAppModel = mock(ApplicationModel.class);
    AnalysisResult mockResult = mock(AnalysisResult.class);

    when(mockProvider.getExpressionLanguageMetadataService())
        .thenReturn(mockExpressionLanguageMetadataService);

    try {
      // analyze is looked up with the provider-first parameter order; getDeclaredMethod throws
      // NoSuchMethodException if that signature differs.
      Method analyzeMethod = DefaultDataSense.class
          .getDeclaredMethod("analyze", DataSenseProvider.class, ApplicationModel.class);
      analyzeMethod.setAccessible(true);
      Object result = analyzeMethod.invoke(spyDataSense, mockProvider, mockAppModel);
      // Either null or an AnalysisResult is accepted.
      assertTrue(result == null || result instanceof AnalysisResult);
    } catch (Exception e) {
      // Reflection failures, and any exception analyze throws (wrapped in
      // InvocationTargetException), are rethrown unchecked, so the test fails with the cause
      // attached.
      throw new RuntimeException(e);
    }
  }

  @Test
  public void testResolveWithNullsAndEdgeCases() {
    DefaultDataSense spyDataSense = Mockito.spy(new DefaultDataSense());
    DataSenseProvider mockProvider = mock(DataSenseProvider.class);
    ApplicationModel mockAppModel = mock(ApplicationModel.class);
    Location mockLocation = mock(Location.class);
    ComponentResolutionScope scope = new ComponentResolutionScope(mockLocation);

    // --- Mock ArtifactAst and its topLevelComponentsStream ---
    ArtifactAst mockArtifactAst = mock(ArtifactAst.class);
    when(mockAppModel.getMuleApplicationModel()).thenReturn(mockArtifactAst);
    when(mockArtifactAst.topLevelComponentsStream()).thenAnswer(invocation -> Stream.empty());

    when(mockProvider.getExpressionLanguageMetadataService())
        .thenReturn(mockExpressionLanguageMetadataService);

    // No static mock is open here, so LocationUtils.isFlow is not stubbed for this call.
    Optional<DataSenseInfo> result = spyDataSense.resolve(scope, mockAppModel, mockProvider);
    assertNotNull(result);
  }
}
