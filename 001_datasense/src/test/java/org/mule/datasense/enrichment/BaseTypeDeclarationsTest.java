/*
 * Shared scaffolding for XML-driven type declaration tests. A subclass passes an application XML
 * file, a list of type files and a declaration loader to createTypeDeclarationsHelper and gets
 * back a helper that looks up declarations by doc:id. Building the helper parses the application
 * into an ArtifactAst, loads a TypesCatalog from all the type files, and gathers component
 * enrichments from the same files. The helper then finds the component, feeds its enrichment
 * elements to the loader and returns the first declaration produced.
 */
package org.mule.datasense.enrichment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.loader.xml.TypesCatalogXmlLoader;
import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.common.loader.xml.XmlUtils;
import org.mule.datasense.common.util.Notifier;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.loader.xml.TypeDeclarationXmlLoader;
import org.mule.datasense.enrichment.loader.ComponentModelEnrichmentLoaderContext;
import org.mule.datasense.enrichment.loader.xml.ComponentModelEnrichmentXmlLoader;
import org.mule.datasense.enrichment.model.ComponentModelEnrichments;
import org.mule.datasense.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.internal.utils.MetadataTypeWriter;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.xml.AstXmlParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BaseTypeDeclarationsTest  {

  final static transient Logger logger = LoggerFactory.getLogger(BaseTypeDeclarationsTest.class);
  /**
   * The path is resolved against the JVM working directory, so tests must run from the directory
   * that contains src for this folder to be found.
   */
  final static File TESTS_FOLDER = new File("src/test/resources/datasense");

  private final AstXmlParser astXmlParser = AstXmlParser.builder().build();

  /**
   * Keeps reports in memory in arrival order instead of logging them, so a test can compare the
   * exact warnings, errors and fatal errors a load produced.
   */
  static class MyNotifier implements Notifier {

    private final List<String> messages = new ArrayList<>();

    @Override
    public void reportWarning(I18nMessage i18nMessage) {
      report("WARN", i18nMessage);
    }

    @Override
    public void reportError(I18nMessage i18nMessage) {
      report("ERROR", i18nMessage);
    }

    @Override
    public void reportFatalError(I18nMessage i18nMessage) {
      report("FATAL", i18nMessage);
    }

    /**
     * All three severities go through here; a warning whose text is Unknown type is stored as
     * [WARN] Unknown type.
     */
    private void report(String notificationType, I18nMessage i18nMessage) {
      messages.add(String.format("[%s] %s", notificationType, i18nMessage.getMessage()));
    }

    /**
     * Returns the internal list itself, not a copy, so it keeps growing with later reports and
     * callers can modify it.
     */
    public List<String> getMessages() {
      return messages;
    }
  }

  static class TypeDeclarationsHelper<T> {

    private final TypeDeclarationXmlLoader<T, Element> typeDeclarationXmlLoader;
    private final ArtifactAst applicationModel;
    private final ComponentModelEnrichments componentModelEnrichments;
    private final TypesCatalog typesCatalog;
    private final Notifier notifier;

    public TypeDeclarationsHelper(TypeDeclarationXmlLoader<T, Element> typeDeclarationXmlLoader, ArtifactAst applicationModel, ComponentModelEnrichments componentModelEnrichments, TypesCatalog typesCatalog, Notifier notifier) {
      this.typeDeclarationXmlLoader = typeDeclarationXmlLoader;
      this.applicationModel = applicationModel;
      this.componentModelEnrichments = componentModelEnrichments;
      this.typesCatalog = typesCatalog;
      this.notifier = notifier;
    }

    public T findTypeDeclaration(String id) {
      // A null id returns null without searching.
      if (id == null) return null;
      // Matches each component's doc attribute id and takes the first hit; if nothing matches, the
      // test fails with an AssertionError naming the id.
      ComponentAst componentModel = applicationModel.filteredComponents(cm -> id.equals(cm.getMetadata().getDocAttributes().get("id")))
          .findFirst()
          .orElseThrow(() -> new AssertionError(String.format("No component found with doc:id %s", id)));

      //noinspection rawtypes,unchecked
      TypeDeclarationLoaderContext typeDeclarationLoaderContext = new TypeDeclarationLoaderContext(componentModel, typesCatalog, notifier);
      // If none of the component's enrichments yields a declaration, the test fails with an
      // AssertionError naming the component id.
      return findDeclarations(componentModelEnrichments, componentModel, typeDeclarationXmlLoader, typeDeclarationLoaderContext)
          .orElseThrow(() -> new AssertionError(String.format("No extensionOperationTypeDeclaration found for componentModel %s", componentModel.getComponentId().orElse(null))));
    }

    private <T> Optional<T> findDeclarations(ComponentModelEnrichments componentModelEnrichments,
                                             ComponentAst componentModel, TypeDeclarationXmlLoader<T, Element> typeDeclarationLoader, TypeDeclarationLoaderContext typeDeclarationLoaderContext) {
      // Each enrichment is cast to a DOM Element and loaded lazily, and the first non-empty result
      // wins. Later enrichments are never loaded once one matches, and a non-Element enrichment
      // throws ClassCastException.
      return componentModelEnrichments.enrich(componentModel)
          .map(o -> (Element) o)
          .map(element -> typeDeclarationLoader.load(element, typeDeclarationLoaderContext))
          .filter(Optional::isPresent)
          .map(Optional::get)
          .findFirst()
          ;
    }
  }

  <T> TypeDeclarationsHelper<T> createTypeDeclarationsHelper(File appFile, List<File> appTypesFiles,
                                                             Notifier notifier,
                                                             TypeDeclarationXmlLoader<T, Element> typeDeclarationLoader) throws Exception {
    ArtifactAst applicationModel = loadApplicationModel(appFile);
    TypesCatalog typesCatalog = loadTypesCatalog(notifier, appTypesFiles);
    ComponentModelEnrichments componentModelEnrichments = new ComponentModelEnrichments();
    ComponentModelEnrichmentXmlLoader componentModelEnrichmentXmlLoader = new ComponentModelEnrichmentXmlLoader();
    // Each types file is read twice: once above for the catalog, and again here for its
    // enrichments, which all accumulate into the one shared ComponentModelEnrichments.
    for (File appTypesFile : appTypesFiles) {
      loadComponentModelEnrichments(componentModelEnrichmentXmlLoader, componentModelEnrichments, appTypesFile);
    }
    return new TypeDeclarationsHelper<>(typeDeclarationLoader, applicationModel, componentModelEnrichments, typesCatalog, notifier);
  }

  private TypesCatalog loadTypesCatalog(Notifier notifier, List<File> appTypesFiles) throws Exception {
    TypesCatalogBuilderContext typesCatalogBuilderContext = new TypesCatalogBuilderContext(notifier, ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService());
    return new TypesCatalogXmlLoader().loadFiles(appTypesFiles, typesCatalogBuilderContext);
  }

  private ArtifactAst loadApplicationModel(File appFile) throws FileNotFoundException {
    return astXmlParser.parse(new URI[] {appFile.toURI()});
  }

  private void loadComponentModelEnrichments(ComponentModelEnrichmentXmlLoader componentModelEnrichmentXmlLoader, ComponentModelEnrichments componentModelEnrichments, File appTypesFile) throws IOException, SAXException, ParserConfigurationException {
    // try-with-resources closes the stream even when parsing or loading throws.
    try(FileInputStream fileInputStream = new FileInputStream(appTypesFile)) {
      Element element = XmlUtils.parseRootElement(new InputSource(fileInputStream), true, false);
      componentModelEnrichmentXmlLoader.load(componentModelEnrichments, element, new ComponentModelEnrichmentLoaderContext());
    }
  }
  /**
   * Renders a metadata type as text through MetadataTypeWriter, giving tests a string to compare
   * against an expected description.
   */
  String toString(MetadataType metadataType) {
    MetadataTypeWriter metadataTypeWriter = new MetadataTypeWriter();
    return metadataTypeWriter.toString(metadataType);
  }
}
