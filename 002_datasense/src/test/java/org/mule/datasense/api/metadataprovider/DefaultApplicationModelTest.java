/*
 * Tests `DefaultApplicationModel` across its three constructors and its lookup methods. Mocks
 * opened in `setUp` provide the artifact AST, a component and a resource-resolver function, and
 * each test builds its own model from them. Component lookup is driven by stubbing the AST's
 * top-level component stream and the component's id. Resource lookup is driven by stubbing the
 * resolver function. The tests therefore check how the model reads those collaborators and what
 * each constructor leaves in the name, type list and resolver.
 */
package org.mule.datasense.api.metadataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.when;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;

public class DefaultApplicationModelTest {

  @Mock
  private ArtifactAst mockArtifactAst;

  @Mock
  private ComponentAst mockComponentAst;

  @Mock
  private Function<String, Optional<URI>> mockResourceResolver;

  private DefaultApplicationModel applicationModel;

  @Before
  public void setUp() {
    // `openMocks` must run before each test because every test passes these mocks to the
    // constructor; the closeable it returns is not kept.
    MockitoAnnotations.openMocks(this);
  }

  @Test
  public void testConstructorWithNameAndArtifactAst() {
    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst);

    assertEquals("TestApp", applicationModel.getName());
    assertSame(mockArtifactAst, applicationModel.getMuleApplicationModel());
    // With only a name and an AST, the types-data list still has exactly one entry, so this
    // constructor supplies an element rather than an empty list.
    assertEquals(1, applicationModel.findTypesDataList().size());
    // No resolver is passed to this constructor, so `getResourceResolver` reports an empty
    // `Optional`.
    assertFalse(applicationModel.getResourceResolver().isPresent());
  }

  @Test
  public void testConstructorWithNameArtifactAstAndTypesData() {
    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst, "TypesData");

    assertEquals("TestApp", applicationModel.getName());
    assertSame(mockArtifactAst, applicationModel.getMuleApplicationModel());
    // A single string given to the three-argument constructor comes back as a one-element list.
    assertEquals(Collections.singletonList("TypesData"), applicationModel.findTypesDataList());
    assertFalse(applicationModel.getResourceResolver().isPresent());
  }

  @Test
  public void testConstructorWithAllParameters() {
    List<String> typesDataList = Arrays.asList("Type1", "Type2");
    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst, typesDataList, mockResourceResolver);

    assertEquals("TestApp", applicationModel.getName());
    assertSame(mockArtifactAst, applicationModel.getMuleApplicationModel());
    assertEquals(typesDataList, applicationModel.findTypesDataList());
    // Supplying a resolver function is what makes `getResourceResolver` present.
    assertTrue(applicationModel.getResourceResolver().isPresent());
  }

  @Test
  public void testFindNamedComponentWhenExists() {
    // `thenReturn` gives back this same `Stream` instance on every call, and a `Stream` can be
    // consumed only once, so this setup supports a single lookup per test.
    when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.of(mockComponentAst));
    // The lookup matches on `getComponentId`, so the id is stubbed to the exact name searched for
    // below.
    when(mockComponentAst.getComponentId()).thenReturn(Optional.of("testComponent"));

    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst);
    Optional<ComponentAst> result = applicationModel.findNamedComponent("testComponent");

    assertTrue(result.isPresent());
    assertSame(mockComponentAst, result.get());
  }

  @Test
  public void testFindNamedComponentWhenNotExists() {
    // An empty top-level stream leaves nothing to match, so the lookup must return an empty
    // result.
    when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.empty());

    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst);
    Optional<ComponentAst> result = applicationModel.findNamedComponent("nonExistentComponent");

    assertFalse(result.isPresent());
  }

  @Test
  public void testFindResourceWhenResolverPresent() {
    String resourceName = "resource1.xml";
    URI mockUri = URI.create("file:///test/" + resourceName);
    // Stubbed for this exact name only; the assertions show that `findResource` passes the name to
    // the resolver and returns its `Optional` with the same `URI`.
    when(mockResourceResolver.apply(resourceName)).thenReturn(Optional.of(mockUri));

    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst, Collections.emptyList(), mockResourceResolver);
    Optional<URI> result = applicationModel.findResource(resourceName);

    assertTrue(result.isPresent());
    assertEquals(mockUri, result.get());
  }

  @Test
  public void testFindResourceWhenResolverNotPresent() {
    // The two-argument constructor has no resolver, and `findResource` must then return an empty
    // `Optional` rather than fail.
    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst);
    Optional<URI> result = applicationModel.findResource("resource.xml");

    assertFalse(result.isPresent());
  }

  @Test
  public void testFindResourceWhenResolverReturnsEmpty() {
    // `anyString` matches any non-null string, so the resolver answers empty whatever name is
    // asked.
    when(mockResourceResolver.apply(anyString())).thenReturn(Optional.empty());

    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst, Collections.emptyList(), mockResourceResolver);
    Optional<URI> result = applicationModel.findResource("nonExistentResource.xml");

    assertFalse(result.isPresent());
  }

  @Test
  public void testFindTypesDataListModification() {
    List<String> initialList = Arrays.asList("Type1", "Type2");
    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst, initialList, mockResourceResolver);

    List<String> returnedList = applicationModel.findTypesDataList();
    // Together these assertions require `findTypesDataList` to return a different list instance
    // holding the same elements as the one passed in.
    assertNotSame(initialList, returnedList);
    assertEquals(initialList, returnedList);
  }

  @Test
  public void testDefault() {
    List<String> initialList = Arrays.asList("Type1", "Type2");
    applicationModel = new DefaultApplicationModel("TestApp", mockArtifactAst, initialList, mockResourceResolver);
    // Only non-nullness is asserted here, with the resolver mock left unstubbed for this name.
    assertNotNull(applicationModel.findResource("abc"));
  }

}
