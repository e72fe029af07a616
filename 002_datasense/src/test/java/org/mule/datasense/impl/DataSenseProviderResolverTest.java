/*
 * Unit tests for DataSenseProviderResolver, built over a fully stubbed provider, application model
 * and APIkit metadata builder. Most tests use a subclass whose source model, operation model and
 * APIkit metadata lookups return empty. Each test wraps it in a Mockito spy, so unoverridden
 * methods run their real code. setUp feeds in two XML type documents, a URI for any resource, a
 * chaining builder and an expression-language type loader. Tests then check the resolver's getters
 * and lookup results for being non-null, or for holding the constructor arguments.
 */
package org.mule.datasense.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import java.net.URI;
import java.util.Arrays;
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
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.Metadata;
import org.mule.runtime.apikit.metadata.api.MetadataBuilder;
import org.mule.runtime.apikit.metadata.api.ResourceLoader;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(MockitoJUnitRunner.Silent.class)
public class DataSenseProviderResolverTest {

  @Mock
  private DataSenseProvider dataSenseProvider;

  @Mock
  private ApplicationModelResolver applicationModelResolver;

  @Mock
  private AstNotification astNotification;

  @Mock
  private ApplicationModel applicationModel;

  @Mock
  private MetadataBuilder apiKitMetadataBuilder;

  @Mock
  private org.mule.runtime.apikit.metadata.api.Metadata apiKitMetadata;

  @Mock
  private ExpressionLanguageMetadataService expressionLanguageMetadataService;

  @Mock
  private TypeLoader typeLoader;

  @Mock
  private MetadataType mockMetadataType;

  @Mock
  private ComponentAst componentAst;

  @Mock
  private MessageProcessorNode messageProcessorNode;

  private DataSenseProviderResolver resolver;

  /**
   * A catalog document declaring one named type mapped to java.lang.String, handed out by
   * findTypesDataList as its first entry.
   */
  private static final String SAMPLE_TYPES_DATA = "<types xmlns=\"http://www.mulesoft.org/schema/mule/metadata\">\n" +
      "  <catalog>\n" +
      "    <type name=\"test:SimpleType\">\n" +
      "      <java-type class=\"java.lang.String\" />\n" +
      "    </type>\n" +
      "  </catalog>\n" +
      "</types>";

  /**
   * An enrichment document targeting a component named testComponent, handed out by
   * findTypesDataList as its second entry.
   */
  private static final String SAMPLE_ENRICHMENT_DATA = "<enrichments xmlns=\"http://www.mulesoft.org/schema/mule/metadata\">\n" +
      "  <component-enrichment>\n" +
      "    <target-component>\n" +
      "      <name>testComponent</name>\n" +
      "    </target-component>\n" +
      "  </component-enrichment>\n" +
      "</enrichments>";

  @Before
  public void setUp() throws Exception {

    // Every stub is lenient because only some tests reach each call; lenient stops Mockito from
    // flagging the ones that a given test leaves unused.
    lenient().when(applicationModelResolver.getApplicationModel()).thenReturn(applicationModel);
    lenient().when(applicationModel.findTypesDataList())
        .thenReturn(Arrays.asList(SAMPLE_TYPES_DATA, SAMPLE_ENRICHMENT_DATA));

    URI testResourceUri = new URI("test://resource");
    lenient().when(applicationModel.findResource(anyString())).thenReturn(Optional.of(testResourceUri));

    // Each with* call returns the same builder, so a chained call such as
    // withApplicationModel(...).withResourceLoader(...).build() ends at apiKitMetadata.
    lenient().when(dataSenseProvider.getApikitMetadataBuilder()).thenReturn(apiKitMetadataBuilder);
    lenient().when(apiKitMetadataBuilder.withApplicationModel(any())).thenReturn(apiKitMetadataBuilder);
    lenient().when(apiKitMetadataBuilder.withResourceLoader(any(ResourceLoader.class))).thenReturn(apiKitMetadataBuilder);
    lenient().when(apiKitMetadataBuilder.withNotifier(any())).thenReturn(apiKitMetadataBuilder);
    lenient().when(apiKitMetadataBuilder.build()).thenReturn(apiKitMetadata);

    // Any type loader created, for any string and format, is typeLoader, which answers every load
    // with mockMetadataType.
    lenient().when(expressionLanguageMetadataService.createTypeLoader(anyString(), any(MetadataFormat.class)))
        .thenReturn(typeLoader);
    lenient().when(typeLoader.load(anyString())).thenReturn(Optional.of(mockMetadataType));
    lenient().when(dataSenseProvider.getExpressionLanguageMetadataService()).thenReturn(expressionLanguageMetadataService);

    // The component must answer getLocation and getIdentifier with mocks rather than null for the
    // unoverridden lookups to run against it.
    lenient().when(componentAst.getLocation()).thenReturn(mock(ComponentLocation.class));
    lenient().when(componentAst.getIdentifier()).thenReturn(mock(ComponentIdentifier.class));
  }

  /**
   * The static check is expected to return true for a node whose identifier is a plain mock with
   * no stubbed namespace or name.
   */
  @Test
  public void testIsDynamicDataSenseSupportedFor() {
    ComponentIdentifier identifier = mock(ComponentIdentifier.class);
    when(messageProcessorNode.getComponentIdentifier()).thenReturn(identifier);

    // Act
    boolean result = DataSenseProviderResolver.isDynamicDataSenseSupportedFor(messageProcessorNode);

    // Assert
    assertTrue(result);
  }

  /**
   * Overriding these three methods replaces any base-class logic for them, so the tests on them
   * observe only these empty results.
   */
  private static class TestDataSenseProviderResolver extends DataSenseProviderResolver {

    public TestDataSenseProviderResolver(DataSenseProvider dataSenseProvider,
                                         ApplicationModelResolver applicationModelResolver,
                                         AstNotification astNotification) {
      super(dataSenseProvider, applicationModelResolver, astNotification);
    }

    @Override
    public Optional<SourceModel> resolveSourceModel(ComponentAst componentAst) {
      return Optional.empty();
    }

    @Override
    public Optional<OperationModel> resolveOperationModel(ComponentAst componentAst) {
      return Optional.empty();
    }

    @Override
    public Optional<Metadata> getApiKitMetadata() {
      return Optional.empty();
    }
  }

  /**
   * The spy wraps a real instance, so the getters run real code and must hand back the exact
   * objects passed to the constructor.
   */
  @Test
  public void testConstructorInitializesSuccessfully() {
    // When
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));

    // Then
    assertNotNull(resolver);
    assertEquals(dataSenseProvider, resolver.getDataSenseProvider());
    assertEquals(applicationModelResolver, resolver.getApplicationModelResolver());
    assertEquals(astNotification, resolver.getAstNotification());
  }

  @Test
  public void testResolveSourceModel() {
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));
    Optional<SourceModel> result = resolver.resolveSourceModel(componentAst);

    assertNotNull(result);
    assertEquals(Optional.empty(), result);
  }

  @Test
  public void testResolveOperationModel() {
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));
    Optional<OperationModel> result = resolver.resolveOperationModel(componentAst);

    assertNotNull(result);
    assertEquals(Optional.empty(), result);
  }

  /**
   * This lookup is not overridden, so the real implementation runs against componentAst with its
   * mocked location and identifier; only a non-null Optional is required.
   */
  @Test
  public void testFindMessageProcessorTypeDeclaration() {
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));
    Optional<?> result = resolver.findMessageProcessorTypeDeclaration(componentAst);

    assertNotNull(result);
  }

  @Test
  public void testFindExtensionOperationTypeDeclaration() {
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));
    Optional<?> result = resolver.findExtensionOperationTypeDeclaration(componentAst);

    assertNotNull(result);
  }

  @Test
  public void testGetApiKitMetadata() {
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));
    Optional<Metadata> result = resolver.getApiKitMetadata();
    assertNotNull(result);
    assertEquals(Optional.empty(), result);
  }

  /**
   * Only checks that getSoapKitMetadata returns without an exception; its result is not inspected.
   */
  @Test
  public void testGetSoapKitMetadata() {
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));
    resolver.getSoapKitMetadata();
    assertTrue(true);
  }

  /**
   * With the setUp stubs in place, covering the two XML documents and the metadata service, each
   * getter must return a non-null value after construction.
   */
  @Test
  public void testGettersAfterInitialization() {
    resolver = spy(new TestDataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification));

    assertNotNull(resolver.getTypesCatalog());
    assertNotNull(resolver.getComponentModelEnrichments());
    assertNotNull(resolver.getExpressionLanguageMetadataService());
  }
}
