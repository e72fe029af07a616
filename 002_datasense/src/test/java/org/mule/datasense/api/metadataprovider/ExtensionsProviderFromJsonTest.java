/*
 * Checks that `ExtensionsProviderFromJson.create`, given an empty set of strings, returns a
 * `DefaultExtensionsProvider` holding no extensions. A fresh instance is built before the single
 * test.
 */
package org.mule.datasense.api.metadataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.metadataprovider.DefaultExtensionsProvider;
import org.mule.datasenseapi.api.metadataprovider.ExtensionsProvider;
import org.mule.runtime.extension.api.persistence.ExtensionModelJsonSerializer;

@RunWith(MockitoJUnitRunner.class)
public class ExtensionsProviderFromJsonTest {

  private ExtensionsProviderFromJson extensionsProviderFromJson;

  @Mock
  private ExtensionModelJsonSerializer mockSerializer;

  @Before
  public void setUp() {
    extensionsProviderFromJson = new ExtensionsProviderFromJson();
  }

  @Test
  public void testCreateWithEmptySet() {
    // Arrange
    Set<String> emptySet = new HashSet<>();

    // Act
    ExtensionsProvider result = extensionsProviderFromJson.create(emptySet);

    // Assert
    assertNotNull(result);
    // The cast on the next line relies on this check passing first; otherwise a
    // `ClassCastException` would appear instead of an assertion failure.
    assertTrue(result instanceof DefaultExtensionsProvider);
    // With no input strings, the resulting provider must report zero extensions.
    assertEquals(0, ((DefaultExtensionsProvider) result).getExtensions().size());
  }

}
