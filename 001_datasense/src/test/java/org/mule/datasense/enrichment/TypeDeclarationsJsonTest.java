/*
 * Loads the test-002 fixture end to end from JSON inputs. app-types.json supplies both the
 * TypesCatalog and the component enrichments, and app.xml supplies the application model. Every
 * component in the parsed application is visited, and each of its enrichments is offered to both
 * the extension operation and the message processor JSON loaders. The loaded declarations are not
 * inspected, so the test passes as long as parsing and loading finish without throwing.
 */
package org.mule.datasense.enrichment;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.Collections;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.loader.json.TypesCatalogJsonLoader;
import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.common.loader.json.JsonUtils;
import org.mule.datasense.common.util.Notifier;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.loader.json.ExtensionOperationTypeDeclarationJsonLoader;
import org.mule.datasense.declarations.loader.json.MessageProcessorTypeDeclarationJsonLoader;
import org.mule.datasense.enrichment.loader.ComponentModelEnrichmentLoaderContext;
import org.mule.datasense.enrichment.loader.json.ComponentModelEnrichmentJsonLoader;
import org.mule.datasense.enrichment.model.ComponentModelEnrichments;
import org.mule.datasense.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.xml.AstXmlParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypeDeclarationsJsonTest {

  private final static transient Logger logger = LoggerFactory.getLogger(TypeDeclarationsJsonTest.class);
  private final static File TESTS_FOLDER = new File("src/test/resources/datasense");

  @Before
  public void before() {
  }


  private Optional<ComponentModelEnrichments> loadComponentModelEnrichments(File appTypesFile) throws FileNotFoundException {
    JsonElement element = JsonUtils.parse(appTypesFile);
    ComponentModelEnrichmentJsonLoader componentModelEnrichmentJsonLoader = new ComponentModelEnrichmentJsonLoader();
    return componentModelEnrichmentJsonLoader.load(element, new ComponentModelEnrichmentLoaderContext());
  }

  @Test
  public void typesShouldBeResolvedFromCatalog() throws Exception {
    File testFolder = new File(TESTS_FOLDER, "test-002");
    File appTypesFile = new File(testFolder, "app-types.json");

    // Discards every report, so problems raised during catalog or declaration loading never fail
    // this test.
    Notifier notifier = new Notifier() {

      @Override
      public void reportWarning(I18nMessage i18nMessage) {

      }

      @Override
      public void reportError(I18nMessage i18nMessage) {

      }

      @Override
      public void reportFatalError(I18nMessage i18nMessage) {

      }
    };

    TypesCatalogBuilderContext typesCatalogBuilderContext = new TypesCatalogBuilderContext(notifier, ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService());
    // Loaded outside the try block, so any exception from catalog loading propagates out of the
    // test method.
    TypesCatalog typesCatalog = new TypesCatalogJsonLoader().loadFiles(Collections.singletonList(appTypesFile), typesCatalogBuilderContext);

    ExtensionOperationTypeDeclarationJsonLoader extensionOperationTypeDeclarationJsonLoader = new ExtensionOperationTypeDeclarationJsonLoader();

    MessageProcessorTypeDeclarationJsonLoader messageProcessorTypeDeclarationJsonLoader = new MessageProcessorTypeDeclarationJsonLoader();

    AstXmlParser astXmlParser = AstXmlParser.builder().build();

    try {
      // An empty Optional from the enrichment loader skips the whole traversal, including parsing
      // app.xml.
      loadComponentModelEnrichments(appTypesFile).ifPresent(componentModelEnrichments -> {
        File appFile = new File(testFolder, "app.xml");
        ArtifactAst applicationModel = astXmlParser.parse(new URI[] {appFile.toURI()});
        // recursiveStream reaches nested components as well as top-level ones.
        applicationModel.recursiveStream()
            .forEach(componentModel -> {
              componentModelEnrichments.enrich(componentModel).forEach(enrichment -> {
                // Enrichments here come from the JSON loader, so each is cast to JsonElement; any
                // other kind would throw ClassCastException.
                JsonElement element = (JsonElement) enrichment;
                
                // A fresh context is built for each component and enrichment pair because the
                // context carries the component being enriched.
                TypeDeclarationLoaderContext typeDeclarationLoaderContext = new TypeDeclarationLoaderContext(componentModel, typesCatalog, notifier);

                // Each element goes to both loaders in turn, and the empty ifPresent bodies drop
                // whatever either one returns.
                extensionOperationTypeDeclarationJsonLoader.load(element, typeDeclarationLoaderContext)
                  .ifPresent(
                    extensionOperationTypeDeclaration -> {
                    }
              );
                
              messageProcessorTypeDeclarationJsonLoader.load(element, typeDeclarationLoaderContext)
                  .ifPresent(
                    messageProcessorTypeDeclaration -> {
                    }
              );
            });
        });
    });
    } catch (
        FileNotFoundException e) {
      // Only the FileNotFoundException declared by the enrichment read is caught; it is printed
      // and the test still passes.
      e.printStackTrace();
    }
  }
}
