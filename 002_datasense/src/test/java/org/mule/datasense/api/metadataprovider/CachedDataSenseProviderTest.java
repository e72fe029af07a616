/*
 * Checks that `CachedDataSenseProvider` hands each accessor call to a delegate
 * `DataSenseProvider`. Mockito's `@InjectMocks` builds the provider from the `@Mock` fields, which
 * is why `setUp` must initialise the annotations before every test. Each test stubs one delegate
 * method, calls the matching method on the cached provider, compares the result and then verifies
 * that the delegate was invoked. The cache-provider, metadata-provider and component mocks are
 * never stubbed here; they are only available for injection.
 */
package org.mule.datasense.api.metadataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasenseapi.api.metadataprovider.DataSenseMetadataCacheProvider;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.MetadataBuilder;
import org.mule.runtime.ast.api.ComponentAst;

public class CachedDataSenseProviderTest {

  @Mock
  private DataSenseProvider delegate;

  @Mock
  private DataSenseMetadataCacheProvider dataSenseMetadataCacheProvider;

  @Mock
  private DataSenseMetadataProvider mockMetadataProvider;

  @Mock
  private ComponentAst mockComponentAst;

  @InjectMocks
  private CachedDataSenseProvider cachedDataSenseProvider;

  @Before
  public void setUp() {
    // `initMocks` creates the mocks and then constructs `cachedDataSenseProvider` through
    // `@InjectMocks`; without this call every field stays null and each test fails with a
    // `NullPointerException`.
    MockitoAnnotations.initMocks(this);
  }

  @Test
  public void testGetExtensions() {
    // Arrange
    Set<ExtensionModel> expectedExtensions = Collections.emptySet();
    // An empty set is enough, because the assertion only compares what comes back with what the
    // delegate returned, not the set's contents.
    when(delegate.getExtensions()).thenReturn(expectedExtensions);

    // Act
    Set<ExtensionModel> actualExtensions = cachedDataSenseProvider.getExtensions();

    // Assert
    assertEquals(expectedExtensions, actualExtensions);
    verify(delegate).getExtensions();
  }

  @Test
  public void testGetDataSenseMetadataProvider() {
    // Arrange
    DataSenseMetadataProvider mockMetadataProvider = mock(DataSenseMetadataProvider.class);
    // This local mock shadows the field of the same name; since only presence is asserted, the
    // test does not depend on which instance is wrapped.
    when(delegate.getDataSenseMetadataProvider()).thenReturn(Optional.of(mockMetadataProvider));

    // Act
    Optional<DataSenseMetadataProvider> result = cachedDataSenseProvider.getDataSenseMetadataProvider();

    // Assert
    assertTrue(result.isPresent());
    // `verify` with its default of exactly one call shows that the result went through the
    // delegate during this test.
    verify(delegate).getDataSenseMetadataProvider();
  }

  @Test
  public void testGetDataSenseConfiguration() {
    // Arrange
    DataSenseConfiguration mockConfig = mock(DataSenseConfiguration.class);
    when(delegate.getDataSenseConfiguration()).thenReturn(Optional.of(mockConfig));

    // Act
    Optional<DataSenseConfiguration> result = cachedDataSenseProvider.getDataSenseConfiguration();

    // Assert
    assertTrue(result.isPresent());
    // Equality on a Mockito mock is identity, so this proves the delegate's own configuration
    // object is returned inside the `Optional`.
    assertEquals(mockConfig, result.get());
    verify(delegate).getDataSenseConfiguration();
  }

  @Test
  public void testGetExpressionLanguageMetadataService() {
    // Arrange
    ExpressionLanguageMetadataService mockService = mock(ExpressionLanguageMetadataService.class);
    // The service is returned directly rather than wrapped, so the stub hands back the bare mock.
    when(delegate.getExpressionLanguageMetadataService()).thenReturn(mockService);

    // Act
    ExpressionLanguageMetadataService result = cachedDataSenseProvider.getExpressionLanguageMetadataService();

    // Assert
    assertEquals(mockService, result);
    verify(delegate).getExpressionLanguageMetadataService();
  }

  @Test
  public void testGetApikitMetadataBuilder() {
    // Arrange
    MetadataBuilder mockBuilder = mock(MetadataBuilder.class);
    // The APIkit builder is also returned without an `Optional`, so the comparison below is made
    // against the mock itself.
    when(delegate.getApikitMetadataBuilder()).thenReturn(mockBuilder);

    // Act
    MetadataBuilder result = cachedDataSenseProvider.getApikitMetadataBuilder();

    // Assert
    assertEquals(mockBuilder, result);
    verify(delegate).getApikitMetadataBuilder();
  }

}
