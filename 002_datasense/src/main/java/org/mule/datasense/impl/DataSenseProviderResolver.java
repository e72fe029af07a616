/*
 * Builds, once at construction, the type information used to type components of a Mule
 * application, and then serves lookups against it. The application's types data strings feed both
 * a types catalog and a set of component enrichments. APIkit and SOAPkit metadata are built
 * through builders that get a resource loader over the application model and a notifier forwarding
 * their messages to the shared AstNotification. The notifier field is assigned before the catalog
 * is loaded because the catalog builder context uses it. The catalog is in place before any
 * type-declaration lookup, because each lookup's loader context carries it.
 */
package org.mule.datasense.impl;

import static org.mule.datasense.impl.model.reporting.NotificationMessages.MSG_RAML_RESOLUTION_INITIALIZATION;
import static org.mule.datasense.impl.model.reporting.NotificationMessages.MSG_RAML_RESOLUTION_NOTIFICATION;
import static org.mule.datasense.impl.model.reporting.NotificationMessages.MSG_SOAPKIT_RESOLUTION_INITIALIZATION;
import static org.mule.datasense.impl.model.reporting.NotificationMessages.MSG_SOAPKIT_RESOLUTION_NOTIFICATION;

import com.google.common.base.Throwables;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.loader.xml.TypesCatalogXmlLoader;
import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.common.loader.xml.XmlUtils;
import org.mule.datasense.common.util.Notifier;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.loader.xml.ExtensionOperationTypeDeclarationXmlLoader;
import org.mule.datasense.declarations.loader.xml.MessageProcessorTypeDeclarationXmlLoader;
import org.mule.datasense.declarations.loader.xml.TypeDeclarationXmlLoader;
import org.mule.datasense.declarations.model.ExtensionOperationTypeDeclaration;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;
import org.mule.datasense.enrichment.loader.ComponentModelEnrichmentLoaderContext;
import org.mule.datasense.enrichment.loader.xml.ComponentModelEnrichmentXmlLoader;
import org.mule.datasense.enrichment.model.ComponentModelEnrichments;
import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.resolver.GlobalBindingMetadataTypes;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.Metadata;
import org.mule.runtime.apikit.metadata.api.MetadataBuilder;
import org.mule.runtime.ast.api.ComponentAst;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DataSenseProviderResolver {

  /**
   * Empty and immutable, so isDynamicDataSenseSupportedFor returns true for every node as the code
   * stands.
   */
  private static final List<ComponentIdentifier> componentIdentifierBlockList = Collections.emptyList();

  /**
   * Blocks a node only if its component identifier equals an entry of the block list.
   */
  public static boolean isDynamicDataSenseSupportedFor(MessageProcessorNode componentModel) {
    return !componentIdentifierBlockList.contains(componentModel.getComponentIdentifier());
  }


  private final DataSenseProvider dataSenseProvider;
  private final ApplicationModelResolver applicationModelResolver;
  private final AstNotification astNotification;

  private final Notifier notifier;

  private final TypesCatalog typesCatalog;
  private final ComponentModelEnrichments componentModelEnrichments;
  private final MessageProcessorTypeDeclarationXmlLoader messageProcessorTypeDeclarationXmlLoader;
  private final ExtensionOperationTypeDeclarationXmlLoader extensionOperationTypeDeclarationXmlLoader;
  private final GlobalBindingMetadataTypes globalBindingMetadataTypes;

  /**
   * Stays null when building APIkit metadata throws in the constructor, in which case
   * getApiKitMetadata returns an empty Optional; soapKitMetadata follows the same rule.
   */
  private Metadata apiKitMetadata = null;
  private org.mule.module.soapkit.metadata.api.Metadata soapKitMetadata = null;

  public DataSenseProviderResolver(DataSenseProvider dataSenseProvider, ApplicationModelResolver applicationModelResolver,
                                   AstNotification astNotification) {
    this.dataSenseProvider = dataSenseProvider;
    this.applicationModelResolver = applicationModelResolver;
    this.astNotification = astNotification;
    // Adapts the shared Notifier interface to AstNotification, wrapping each ComponentLocation in
    // an AstNodeLocation; calls without a location are forwarded unchanged.
    this.notifier = new Notifier() {

      @Override
      public void reportWarning(ComponentLocation location, I18nMessage message) {
        DataSenseProviderResolver.this.astNotification.reportWarning(new AstNodeLocation(location), message);
      }

      @Override
      public void reportWarning(I18nMessage message) {
        DataSenseProviderResolver.this.astNotification.reportWarning(message);
      }

      @Override
      public void reportError(ComponentLocation location, I18nMessage message) {
        DataSenseProviderResolver.this.astNotification.reportError(new AstNodeLocation(location), message);
      }

      @Override
      public void reportError(I18nMessage message) {
        DataSenseProviderResolver.this.astNotification.reportError(message);
      }

      @Override
      public void reportFatalError(ComponentLocation location, I18nMessage message) {
        DataSenseProviderResolver.this.astNotification.reportFatalError(new AstNodeLocation(location), message);
      }

      @Override
      public void reportFatalError(I18nMessage message) {
        DataSenseProviderResolver.this.astNotification.reportFatalError(message);
      }
    };


    // The types data list is read once and shared by the catalog load and the enrichment load, so
    // both see the same entries.
    final ApplicationModel applicationModel = applicationModelResolver.getApplicationModel();
    final List<String> typesDataList = applicationModel.findTypesDataList();
    // Failures in these two loads are rethrown and abort construction, unlike the APIkit and
    // SOAPkit steps below, which only report.
    this.typesCatalog = loadTypesCatalog(applicationModel, typesDataList);
    this.componentModelEnrichments = loadComponentModelEnrichments(typesDataList);

    messageProcessorTypeDeclarationXmlLoader = new MessageProcessorTypeDeclarationXmlLoader();
    extensionOperationTypeDeclarationXmlLoader = new ExtensionOperationTypeDeclarationXmlLoader();

    // An exception here is reported as an error with no location and construction continues with
    // apiKitMetadata left null.
    try {
      buildApiKitMetadata(dataSenseProvider, astNotification, applicationModel);
    } catch (Exception e) {
      astNotification.reportError(null, MSG_RAML_RESOLUTION_INITIALIZATION(e.getMessage()));
    }

    try {
      buildSoapKitMetadata(astNotification, applicationModel);
    } catch (Exception e) {
      astNotification.reportError(null, MSG_SOAPKIT_RESOLUTION_INITIALIZATION(e.getMessage()));
    }

    // Built last, from the same expression language metadata service that
    // getExpressionLanguageMetadataService returns.
    globalBindingMetadataTypes = new GlobalBindingMetadataTypes(getExpressionLanguageMetadataService());
  }

  private ComponentModelEnrichments loadComponentModelEnrichments(List<String> typesDataList) {
    final ComponentModelEnrichments componentModelEnrichments = new ComponentModelEnrichments();
    final ComponentModelEnrichmentXmlLoader componentModelEnrichmentXmlLoader = new ComponentModelEnrichmentXmlLoader();

    // Every entry is parsed on its own into the same enrichments object, so enrichments accumulate
    // across entries; one entry that fails to parse aborts the whole load.
    typesDataList.forEach(typesData -> loadComponentModelEnrichments(componentModelEnrichments,
                                                                     typesData, componentModelEnrichmentXmlLoader));
    return componentModelEnrichments;
  }

  private void loadComponentModelEnrichments(ComponentModelEnrichments componentModelEnrichments, String typesData,
                                             ComponentModelEnrichmentXmlLoader componentModelEnrichmentXmlLoader) {
    try {
      final Element element =
          XmlUtils.parseRootElement(new InputSource(new StringReader(typesData)), true, false);
      componentModelEnrichmentXmlLoader.load(componentModelEnrichments, element, new ComponentModelEnrichmentLoaderContext());
    } catch (Exception e) {
      // Throwables.propagate rethrows runtime exceptions and errors as they are and wraps checked
      // exceptions in a RuntimeException.
      throw Throwables.propagate(e);
    }
  }


  private TypesCatalog loadTypesCatalog(ApplicationModel applicationModel, List<String> typesDataList) {
    try {
      final TypesCatalogBuilderContext builderContext =
          new TypesCatalogBuilderContext(notifier, dataSenseProvider.getExpressionLanguageMetadataService());
      // All types data entries go to one loader call with a builder context carrying the notifier
      // and the expression language service; the resource the application model finds for an empty
      // path is passed as a URI, or null when none is found.
      return new TypesCatalogXmlLoader().loadData(typesDataList, builderContext,
                                                  (URI) applicationModel.findResource("").orElse(null));
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  private void buildApiKitMetadata(DataSenseProvider dataSenseProvider, AstNotification astNotification,
                                   ApplicationModel applicationModel) {
    MetadataBuilder apiKitMetadataBuilder = dataSenseProvider.getApikitMetadataBuilder();
    apiKitMetadataBuilder.withApplicationModel(applicationModel.getMuleApplicationModel());

    // Maps a resource name requested by APIkit to a URI: names without the "resource::" prefix are
    // normalized first, then the normalized name is looked up and the original name is the
    // fallback.
    apiKitMetadataBuilder.withResourceLoader(resource -> {
      final String originalResource = resource;

      // Names carrying the "resource::" prefix skip normalization, so both lookups below use the
      // same string.
      if (!resource.startsWith("resource::")) {
        try {
          // Check whether the resource is already a valid URI
          new URI(resource);
        } catch (URISyntaxException e) {
          try {
            // Another way to parse an URI
            resource = new URI(null, null, resource, null).getRawPath();
          } catch (URISyntaxException e1) {
          }
        }

        try {
          // If relative
          resource = new URI("api/").resolve(resource).getRawPath();
        } catch (URISyntaxException e) {}
      }

      // Yields null when neither the normalized nor the original name is found.
      return applicationModel.findResource(resource).orElseGet(() -> applicationModel.findResource(originalResource)
          .orElse(null));
    });
    // Forwards APIkit messages to AstNotification at the matching level, tagging each with a level
    // label; debug messages are reported at debug level but labelled "trace".
    apiKitMetadataBuilder.withNotifier(new org.mule.runtime.apikit.metadata.api.Notifier() {

      @Override
      public void error(String message) {
        astNotification
            .reportError(MSG_RAML_RESOLUTION_NOTIFICATION("error", message));
      }

      @Override
      public void warn(String message) {
        astNotification
            .reportWarning(MSG_RAML_RESOLUTION_NOTIFICATION("warning", message));
      }

      @Override
      public void info(String message) {
        astNotification
            .reportInfo(MSG_RAML_RESOLUTION_NOTIFICATION("info", message));
      }

      @Override
      public void debug(String message) {
        astNotification
            .reportDebug(MSG_RAML_RESOLUTION_NOTIFICATION("trace", message));
      }
    });

    apiKitMetadata = apiKitMetadataBuilder.build();
  }


  private void buildSoapKitMetadata(AstNotification astNotification, ApplicationModel applicationModel) {
    org.mule.module.soapkit.metadata.api.Metadata.Builder soapKitMetadataBuilder = new org.mule.module.soapkit.metadata.api.Metadata.Builder();
    soapKitMetadataBuilder.withApplicationModel(applicationModel.getMuleApplicationModel());

    // Unlike the APIkit loader, every name is resolved against "api/" with no prefix check, the
    // full URI string is kept rather than its raw path, and an IllegalArgumentException from an
    // unparsable name is also swallowed, leaving the name unchanged.
    soapKitMetadataBuilder.withResourceLoader(resource -> {
      final String originalResource = resource;
      try {
        // If relative
        resource = new URI("api/").resolve(resource).toString();
      } catch (URISyntaxException | IllegalArgumentException e) {}

      // A found URI that cannot become a URL maps to null, which Optional.map turns into an empty
      // result, so the lookup by original name is tried in that case too.
      return applicationModel.findResource(resource).map(uri -> {
        try {
          return uri.toURL();
        } catch (MalformedURLException e) {
          return null;
        }
      }).orElseGet(() -> applicationModel.findResource(originalResource).map(uri -> {
        try {
          return uri.toURL();
        } catch (MalformedURLException e) {
          return null;
        }
      }).orElse(null));
    });
    // Same level mapping as the APIkit notifier, with the SOAPkit message template.
    soapKitMetadataBuilder.withNotifier(new org.mule.module.soapkit.metadata.api.Notifier() {

      @Override
      public void error(String message) {
        astNotification
            .reportError(MSG_SOAPKIT_RESOLUTION_NOTIFICATION("error", message));
      }

      @Override
      public void warn(String message) {
        astNotification
            .reportWarning(MSG_SOAPKIT_RESOLUTION_NOTIFICATION("warning", message));
      }

      @Override
      public void info(String message) {
        astNotification
            .reportInfo(MSG_SOAPKIT_RESOLUTION_NOTIFICATION("info", message));
      }

      @Override
      public void debug(String message) {
        astNotification
            .reportDebug(MSG_SOAPKIT_RESOLUTION_NOTIFICATION("trace", message));
      }
    });

    soapKitMetadata = soapKitMetadataBuilder.build();
  }


  public DataSenseProvider getDataSenseProvider() {
    return dataSenseProvider;
  }

  public ApplicationModelResolver getApplicationModelResolver() {
    return applicationModelResolver;
  }

  public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
    return dataSenseProvider.getExpressionLanguageMetadataService();
  }

  public Optional<TypesCatalog> getTypesCatalog() {
    return Optional.ofNullable(typesCatalog);
  }

  public Optional<ComponentModelEnrichments> getComponentModelEnrichments() {
    return Optional.ofNullable(componentModelEnrichments);
  }

  /**
   * Reads the source model attached to the component AST, empty when the component has none.
   */
  public Optional<SourceModel> resolveSourceModel(ComponentAst componentModel) {
    return componentModel.getModel(SourceModel.class);
  }

  public Optional<OperationModel> resolveOperationModel(ComponentAst componentModel) {
    return componentModel.getModel(OperationModel.class);
  }


  /**
   * Asks the enrichments for the elements matching the component, casts each to a DOM element,
   * loads it with a fresh context holding the component, the types catalog and the notifier, and
   * returns the first declaration that loads; empty when there are no enrichments or none yields a
   * declaration.
   */
  private <T> Optional<T> findTypeDeclaration(ComponentAst componentModel,
                                              TypeDeclarationXmlLoader<T, Element> typeDeclarationLoader) {
    // Find enrichment
    return getComponentModelEnrichments().flatMap(enrichments -> enrichments.enrich(componentModel)
        .map(o -> (Element) o)
        .map(element -> typeDeclarationLoader.load(element, new TypeDeclarationLoaderContext(componentModel, typesCatalog,
                                                                                             notifier)))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .findFirst());
  }

  public Optional<MessageProcessorTypeDeclaration> findMessageProcessorTypeDeclaration(ComponentAst componentModel) {
    // The raw cast lets the concrete loader be passed where the generic parameter is inferred from
    // the requested return type.
    return findTypeDeclaration(componentModel, (TypeDeclarationXmlLoader) messageProcessorTypeDeclarationXmlLoader);
  }

  public Optional<ExtensionOperationTypeDeclaration> findExtensionOperationTypeDeclaration(ComponentAst componentModel) {
    return findTypeDeclaration(componentModel, (TypeDeclarationXmlLoader) extensionOperationTypeDeclarationXmlLoader);
  }

  public AstNotification getAstNotification() {
    return astNotification;
  }

  /**
   * Empty when APIkit metadata building failed during construction.
   */
  public Optional<Metadata> getApiKitMetadata() {
    return Optional.ofNullable(apiKitMetadata);
  }

  public Optional<org.mule.module.soapkit.metadata.api.Metadata> getSoapKitMetadata() {
    return Optional.ofNullable(soapKitMetadata);
  }

  /**
   * Unlike the constructor, which reads the application model once, this function fetches it from
   * the resolver on every call, so each lookup uses whatever model the resolver returns at that
   * moment.
   */
  public Function<String, Optional<URI>> getResourceResolver() {
    return resource -> getApplicationModelResolver().getApplicationModel().findResource(resource);
  }

  public GlobalBindingMetadataTypes getGlobalBindingMetadataTypes() {
    return globalBindingMetadataTypes;
  }
}
