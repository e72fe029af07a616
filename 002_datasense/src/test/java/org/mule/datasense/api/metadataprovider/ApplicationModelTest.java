/*
 * Tests the `findResource` method of `ApplicationModel` using two private stub implementations.
 * Both stubs fill in the other members with fixed values: no named component, a two-element type
 * list and an unstubbed `ArtifactAst` mock. One stub keeps the interface's own `findResource` and
 * the other overrides it. `setUp` builds the first stub before each test, and the second test
 * builds the overriding stub itself. Both tests require a non-null `Optional` that is empty
 * whenever no resource matches.
 */
package org.mule.datasense.api.metadataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;

public class ApplicationModelTest {

  private ApplicationModel applicationModel;

  @Before
  public void setUp() {
    // Create a concrete implementation of ApplicationModel for testing
    applicationModel = new TestApplicationModel();
  }

  @Test
  public void testFindResourceWithDefaultImplementation() {
    // Any name works here because this stub does not override `findResource`, so the call reaches
    // the interface's default method, which the assertions pin to a non-null empty `Optional`.
    Optional<URI> resourceOptional = applicationModel.findResource("any-resource");
    assertNotNull("Resource optional should not be null", resourceOptional);
    assertFalse("Default implementation should return empty optional", resourceOptional.isPresent());
  }

  /**
   * Test implementation of ApplicationModel that uses default implementation of findResource
   */
  private static class TestApplicationModel implements ApplicationModel {

    private final ArtifactAst artifactAst;

    // Constructor to initialize the artifactAst field
    public TestApplicationModel() {
      // An unstubbed Mockito mock fills the artifact field; no test in this class calls
      // `getMuleApplicationModel`, so none of its behaviour is exercised.
      this.artifactAst = Mockito.mock(ArtifactAst.class);
    }

    @Override
    public Optional<ComponentAst> findNamedComponent(String name) {
      return Optional.empty();
    }

    @Override
    public List<String> findTypesDataList() {
      return Arrays.asList("type1", "type2");
    }

    @Override
    public ArtifactAst getMuleApplicationModel() {
      return artifactAst;
    }
  }

  /**
   * Test implementation of ApplicationModel that overrides findResource
   */
  private static class TestApplicationModelWithResource implements ApplicationModel {

    private final ArtifactAst artifactAst;
    private final URI testUri = URI.create("file:///test");

    // Constructor to initialize the artifactAst field
    public TestApplicationModelWithResource() {
      this.artifactAst = Mockito.mock(ArtifactAst.class);
    }

    @Override
    public Optional<ComponentAst> findNamedComponent(String name) {
      return Optional.empty();
    }

    @Override
    public List<String> findTypesDataList() {
      return Arrays.asList("type1", "type2");
    }

    @Override
    public ArtifactAst getMuleApplicationModel() {
      return artifactAst;
    }

    @Override
    public Optional<URI> findResource(String resource) {
      // Only the exact string "existing-resource" matches; because `equals` is called on the
      // literal, a null argument falls to the empty branch instead of throwing.
      if ("existing-resource".equals(resource)) {
        return Optional.of(testUri);
      }
      return Optional.empty();
    }
  }

  @Test
  public void testCustomImplementationOfFindResource() {
    ApplicationModel customModel = new TestApplicationModelWithResource();

    Optional<URI> existingResource = customModel.findResource("existing-resource");
    assertNotNull("Resource optional should not be null", existingResource);
    assertTrue("Custom implementation should return URI for existing resource", existingResource.isPresent());
    // The expected `URI` is created separately from the same text as `testUri`, so this check
    // relies on `URI` value equality rather than on the same instance.
    assertEquals("Resource URI should match expected", URI.create("file:///test"), existingResource.get());

    // Any other name reaches `Optional.empty()`, covering the miss branch of the override.
    Optional<URI> nonExistingResource = customModel.findResource("non-existing-resource");
    assertNotNull("Resource optional should not be null for non-existing resource", nonExistingResource);
    assertFalse("Custom implementation should return empty optional for non-existing resource", nonExistingResource.isPresent());
  }
}
