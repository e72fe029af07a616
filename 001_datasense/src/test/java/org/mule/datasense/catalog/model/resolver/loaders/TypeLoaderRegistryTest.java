/*
 * Checks that a TypeLoaderRegistry subclass can register a CopybookTypeLoaderFactory and look it
 * up again by the copybook format id. setUp carries no JUnit annotation, so each test calls it
 * first to get a fresh registry and factory; skipping that call leaves both fields null. The
 * nested subclass passes TypeLoaderFactory.class to the base constructor and fixes getName to a
 * literal.
 */
package org.mule.datasense.catalog.model.resolver.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Optional;

import org.junit.Test;
import org.mule.metadata.MetadataFormats;

public class TypeLoaderRegistryTest {

  private TestTypeLoaderRegistry typeLoaderRegistry;
  private TypeLoaderFactory mockTypeLoaderFactory;

  public void setUp() {
    mockTypeLoaderFactory = new CopybookTypeLoaderFactory();
    typeLoaderRegistry = new TestTypeLoaderRegistry(TypeLoaderFactory.class);
  }

  @Test
  public void testRegister() {
    setUp();
    // When
    typeLoaderRegistry.register(mockTypeLoaderFactory);

    // Then: the factory should be registered and retrievable
    Optional<TypeLoaderFactory> result = typeLoaderRegistry.getFactory(MetadataFormats.COPYBOOK.getId(),
                                                                       MetadataFormats.COPYBOOK.getId());
    // getFactory receives the copybook id for both arguments, and the test expects the same
    // instance that was registered, not a new one.
    assertTrue(result.isPresent());
    assertEquals(mockTypeLoaderFactory, result.get());
  }

  @Test
  public void testGetFactoryWhenFactoryExists() {
    setUp();
    // Given: a registered factory
    typeLoaderRegistry.register(mockTypeLoaderFactory);

    // When & Then
    Optional<TypeLoaderFactory> result = typeLoaderRegistry.getFactory(MetadataFormats.COPYBOOK.getId(),
                                                                       MetadataFormats.COPYBOOK.getId());
    assertTrue(result.isPresent());
    assertEquals(mockTypeLoaderFactory, result.get());
  }

  @Test
  public void testGetName() {
    setUp();
    assertEquals("TestTypeLoaderRegistry", typeLoaderRegistry.getName());
  }

  /**
   * Test implementation of TypeLoaderRegistry with a fixed name
   */
  private static class TestTypeLoaderRegistry extends TypeLoaderRegistry {

    public TestTypeLoaderRegistry(Class<? extends TypeLoaderFactory> serviceClass) {
      // The raw Class cast turns off generic checks on the argument handed to the base
      // constructor.
      super((Class) serviceClass);
    }

    public String getName() {
      return "TestTypeLoaderRegistry";
    }
  }
}
