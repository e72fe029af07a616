/*
 * Tests `DefaultDataSenseProvider`, which is built from five collaborators: an extensions
 * provider, a metadata provider, a configuration, an expression-language metadata service and an
 * APIkit metadata builder. `MockitoJUnitRunner` creates the mocks before `setUp` assembles a
 * shared provider from them. The tests check that `getExtensions` reads from the extensions
 * provider and that the other getters return the constructor arguments. The metadata provider and
 * configuration come back wrapped in an `Optional` that is empty when null was passed. A null
 * extensions provider must make the constructor throw a `NullPointerException`.
 */
package org.mule.datasense.api.metadataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.metadataprovider.ExtensionsProvider;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.MetadataBuilder;

@RunWith(MockitoJUnitRunner.class)
public class DefaultDataSenseProviderTest {

  @Mock
  private ExtensionsProvider extensionsProvider;

  @Mock
  private DataSenseMetadataProvider dataSenseMetadataProvider;

  @Mock
  private DataSenseConfiguration dataSenseConfiguration;

  @Mock
  private ExpressionLanguageMetadataService expressionLanguageMetadataService;

  @Mock
  private MetadataBuilder apikitMetadataBuilder;

  private DefaultDataSenseProvider defaultDataSenseProvider;

  @Before
  public void setUp() {
    // The argument order is extensions provider, metadata provider, configuration, expression
    // service, then APIkit builder; the null tests below replace one position at a time.
    defaultDataSenseProvider = new DefaultDataSenseProvider(extensionsProvider, dataSenseMetadataProvider, dataSenseConfiguration,
                                                            expressionLanguageMetadataService, apikitMetadataBuilder);
  }

  @Test
  public void testGetExtensions() {
    // Arrange
    Set<ExtensionModel> expectedExtensions = new HashSet<>();
    // The stub is added after construction, so only calls made from now on see this set.
    when(extensionsProvider.getExtensions()).thenReturn(expectedExtensions);

    // Act
    Set<ExtensionModel> actualExtensions = defaultDataSenseProvider.getExtensions();

    // Assert
    assertEquals(expectedExtensions, actualExtensions);
    // `verify` requires exactly one `getExtensions` call on the extensions provider, counting any
    // made during construction as well as this one.
    verify(extensionsProvider).getExtensions();
  }

  @Test
  public void testGetDataSenseMetadataProvider() {
    // Act
    Optional<DataSenseMetadataProvider> result = defaultDataSenseProvider.getDataSenseMetadataProvider();

    // Assert
    assertTrue(result.isPresent());
    // `assertEquals` on a mock compares identity, so the very metadata provider given to the
    // constructor must come back inside the `Optional`.
    assertEquals(dataSenseMetadataProvider, result.get());
  }

  @Test
  public void testGetApikitMetadataBuilder() {
    // Act
    MetadataBuilder result = defaultDataSenseProvider.getApikitMetadataBuilder();

    // Assert
    assertEquals(apikitMetadataBuilder, result);
  }

  @Test
  public void testGetDataSenseConfiguration() {
    // Act
    Optional<DataSenseConfiguration> result = defaultDataSenseProvider.getDataSenseConfiguration();

    // Assert
    assertTrue(result.isPresent());
    assertEquals(dataSenseConfiguration, result.get());
  }

  @Test
  public void testGetExpressionLanguageMetadataService() {
    // Act
    ExpressionLanguageMetadataService result = defaultDataSenseProvider.getExpressionLanguageMetadataService();

    // Assert
    assertEquals(expressionLanguageMetadataService, result);
  }

  /**
   * The test passes only if the constructor throws a `NullPointerException`; all other arguments
   * are non-null, so the exception can only come from the null extensions provider.
   */
  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullExtensionsProvider() {
    new DefaultDataSenseProvider(null, dataSenseMetadataProvider, dataSenseConfiguration, expressionLanguageMetadataService,
                                 apikitMetadataBuilder);
  }

  @Test
  public void testGetDataSenseMetadataProviderWhenNull() {
    // Only the metadata provider is null here, and the getter must turn that into an empty
    // `Optional` instead of throwing.
    DefaultDataSenseProvider providerWithNullMetadataProvider = new DefaultDataSenseProvider(extensionsProvider, null,
                                                                                             dataSenseConfiguration,
                                                                                             expressionLanguageMetadataService,
                                                                                             apikitMetadataBuilder);

    Optional<DataSenseMetadataProvider> result = providerWithNullMetadataProvider.getDataSenseMetadataProvider();

    assertFalse(result.isPresent());
  }

  @Test
  public void testGetDataSenseConfigurationWhenNull() {
    // The configuration alone is null, which exercises the empty branch of
    // `getDataSenseConfiguration`.
    DefaultDataSenseProvider providerWithNullConfiguration = new DefaultDataSenseProvider(extensionsProvider,
                                                                                          dataSenseMetadataProvider, null,
                                                                                          expressionLanguageMetadataService,
                                                                                          apikitMetadataBuilder);

    Optional<DataSenseConfiguration> result = providerWithNullConfiguration.getDataSenseConfiguration();

    assertFalse(result.isPresent());
  }

  /**
   * Repeats the configuration check of `testGetDataSenseConfiguration` against the shared provider
   * built in `setUp`.
   */
  @Test
  public void testPerform() {
    // Act
    Optional<DataSenseConfiguration> result = defaultDataSenseProvider.getDataSenseConfiguration();

    // Assert
    assertTrue(result.isPresent());
    assertEquals(dataSenseConfiguration, result.get());
  }
}
