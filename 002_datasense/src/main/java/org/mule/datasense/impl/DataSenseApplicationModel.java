/*
 * Turns an application's component AST into a typed tree of flows and answers lookups against it.
 * build must run first: it creates the provider resolver, parses the top-level components into
 * flow nodes, and runs a first pass with only the info annotator. resolve then annotates the whole
 * tree with the full annotator set and runs type resolution, then incoming and then expected type
 * generation, all from one initial event. resolveComponent instead annotates a single message
 * processor within its flow. All phases share the tree, the provider resolver, the type resolver
 * registry and the notification object.
 */
package org.mule.datasense.impl;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.impl.model.annotations.MuleFlowAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.phases.annotators.AnnotatorsRegistry;
import org.mule.datasense.impl.phases.annotators.FunctionBindingsAnnotator;
import org.mule.datasense.impl.phases.annotators.GlobalBindingsAnnotator;
import org.mule.datasense.impl.phases.annotators.InfoAnnotator;
import org.mule.datasense.impl.phases.annotators.MUnitDeclarationAnnotator;
import org.mule.datasense.impl.phases.annotators.MessageProcessorTypeDeclarationAnnotator;
import org.mule.datasense.impl.phases.annotators.OperationCallAnnotator;
import org.mule.datasense.impl.phases.annotators.TransformAnnotator;
import org.mule.datasense.impl.phases.annotators.TypeResolverAnnotator;
import org.mule.datasense.impl.phases.annotators.UnknownTypeResolverAnnotator;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MuleApplicationNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParser;
import org.mule.datasense.impl.phases.builder.MuleAstParserContext;
import org.mule.datasense.impl.phases.builder.MuleFlowNodeBuilder;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitor;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.datasense.impl.phases.typing.AstTyping;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.util.AstUtils;
import org.mule.datasenseapi.api.DataSenseResolutionScope;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSenseApplicationModel {

  private static final transient Logger logger = LoggerFactory.getLogger(DataSenseApplicationModel.class);

  private final DataSenseResolutionScope dataSenseResolutionScope;
  private final DataSenseProvider dataSenseProvider;
  private final AstNotification astNotification;
  private final ApplicationModel applicationModel;
  /**
   * Null until build runs. resolve, resolveComponent, find and the getters all depend on build
   * having been called first.
   */
  private MuleApplicationNode muleApplicationNode;
  /**
   * Also created in build. It combines the provider, the application model resolver and the
   * notification object, and every annotation pass reads providers through it.
   */
  private DataSenseProviderResolver dataSenseProviderResolver;
  /**
   * Used in two places: while parsing, to classify components, and by the type resolver annotator
   * during full annotation.
   */
  private final TypeResolverRegistry typeResolverRegistry;

  public DataSenseApplicationModel(DataSenseResolutionScope dataSenseResolutionScope, ApplicationModel applicationModel,
                                   DataSenseProvider dataSenseProvider, TypeResolverRegistry typeResolverRegistry,
                                   AstNotification astNotification) {
    this.dataSenseResolutionScope = dataSenseResolutionScope;
    this.applicationModel = applicationModel;
    this.dataSenseProvider = dataSenseProvider;
    this.typeResolverRegistry = typeResolverRegistry;
    this.astNotification = astNotification;
  }

  /**
   * The provider resolver must exist before parse runs, because parse ends with an annotation pass
   * that uses it.
   */
  public void build() {
    ApplicationModelResolver applicationModelResolver = new ApplicationModelResolver(applicationModel);
    dataSenseProviderResolver =
        new DataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification);
    ArtifactAst rootComponentModel = applicationModel.getMuleApplicationModel();
    parse(rootComponentModel);
  }

  private void parse(ArtifactAst rootComponentModel) {
    MuleAstParser muleAstParser = new MuleAstParser();
    // The lambda classifies each component for the parser. A type from a resolver registered for
    // the component's identifier comes first. Otherwise a SOURCE becomes a message source node, an
    // OPERATION becomes a message processor node, and anything else yields an empty Optional. For
    // example, an OPERATION component with no registered resolver maps to MESSAGE_PROCESSOR_NODE.
    MuleAstParserContext visitorContext = new MuleAstParserContext(applicationModel,
                                                                   dataSenseProvider,
                                                                   (componentModel) -> {
                                                                     ComponentIdentifier identifier =
                                                                         componentModel.getIdentifier();
                                                                     return Optional
                                                                         .ofNullable(typeResolverRegistry
                                                                             .get(identifier)
                                                                             .flatMap(TypeResolver::getComponentModelType)
                                                                             .orElseGet(
                                                                                        () -> {
                                                                                          if (componentModel
                                                                                              .getComponentType()
                                                                                              .equals(TypedComponentIdentifier.ComponentType.SOURCE)) {
                                                                                            return ComponentModelType.MESSAGE_SOURCE_NODE;
                                                                                          } else if (componentModel
                                                                                              .getComponentType()
                                                                                              .equals(TypedComponentIdentifier.ComponentType.OPERATION)) {
                                                                                            return ComponentModelType.MESSAGE_PROCESSOR_NODE;
                                                                                          }
                                                                                          // Optional.ofNullable above wraps this null, so
                                                                                          // unclassified components reach the parser as an
                                                                                          // empty Optional.
                                                                                          return null;
                                                                                        }));
                                                                   }, dataSenseResolutionScope, typeResolverRegistry);
    MuleApplicationNodeBuilder muleApplicationNodeBuilder =
        new MuleApplicationNodeBuilder(DefaultDataSense.COMPONENT_IDENTIFIER_MULE);
    // The root node is named app, whatever the application is called.
    muleApplicationNodeBuilder.name("app");

    // Only top-level components that the parser turns into flow builders are kept. Components it
    // cannot parse, and those parsed into other builder kinds, are left out of the tree.
    rootComponentModel.topLevelComponentsStream()
        .map(innerComponentModel -> muleAstParser.parse(innerComponentModel, visitorContext))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .filter(astNodeBuilder -> astNodeBuilder instanceof MuleFlowNodeBuilder)
        .map(astNodeBuilder -> (MuleFlowNodeBuilder) astNodeBuilder).forEach(muleApplicationNodeBuilder::muleFlow);

    muleApplicationNode = muleApplicationNodeBuilder.build();

    // We may need separate stages
    AnnotatorsRegistry annotatorsRegistry = new AnnotatorsRegistry();
    // This first pass uses only the info annotator. The full annotator set is applied later by
    // resolve or resolveComponent.
    annotatorsRegistry.add(new InfoAnnotator());
    AstTyping astTyping = new AstTyping(annotatorsRegistry, typeResolverRegistry);
    astTyping.annotate(muleApplicationNode, dataSenseProviderResolver, astNotification);
  }

  /**
   * Builds a new registry on each call, adding eight annotators in a fixed order. Bindings and
   * MUnit declarations come first, then type resolvers, operation calls, unknown types, transforms
   * and message processor type declarations.
   */
  private AnnotatorsRegistry createAnnotatorsRegistry() {
    AnnotatorsRegistry annotatorsRegistry = new AnnotatorsRegistry();
    annotatorsRegistry.add(new GlobalBindingsAnnotator());
    annotatorsRegistry.add(new FunctionBindingsAnnotator());
    annotatorsRegistry.add(new MUnitDeclarationAnnotator());
    annotatorsRegistry.add(new TypeResolverAnnotator(typeResolverRegistry));
    annotatorsRegistry.add(new OperationCallAnnotator());
    annotatorsRegistry.add(new UnknownTypeResolverAnnotator());
    annotatorsRegistry.add(new TransformAnnotator());
    annotatorsRegistry.add(new MessageProcessorTypeDeclarationAnnotator());

    return annotatorsRegistry;
  }

  /**
   * Runs four phases over the whole tree in a fixed order: annotate, resolve types, generate
   * incoming types and generate expected types. The last three phases receive the same initial
   * event instance and the same expression language metadata service.
   */
  public void resolve() {
    AnnotatorsRegistry annotatorsRegistry = createAnnotatorsRegistry();
    // Tree dumps and phase markers are produced only when debug logging is on.
    if (logger.isDebugEnabled()) {
      logger.debug(StringUtils.repeat("-", 10));
      AstUtils.dump(muleApplicationNode);
    }

    AstTyping astTyping = new AstTyping(annotatorsRegistry, typeResolverRegistry);

    if (logger.isDebugEnabled()) {
      logger.debug("== ANNOTATE " + StringUtils.repeat("-", 10));
    }
    astTyping.annotate(muleApplicationNode, dataSenseProviderResolver, astNotification);

    if (logger.isDebugEnabled()) {
      logger.debug("== RESOLVE " + StringUtils.repeat("-", 10));
    }
    // Created once and reused by all three later phases rather than rebuilt for each one.
    EventType eventType = createInitialEvent();
    astTyping.resolveTypes(muleApplicationNode, eventType, astNotification,
                           dataSenseProviderResolver.getExpressionLanguageMetadataService());

    if (logger.isDebugEnabled()) {
      logger.debug(StringUtils.repeat("-", 10));
      AstUtils.dump(muleApplicationNode);
      logger.debug("== INCOMING " + StringUtils.repeat("-", 10));
    }
    astTyping.generateIncoming(muleApplicationNode, eventType, astNotification,
                               dataSenseProviderResolver.getExpressionLanguageMetadataService());
    if (logger.isDebugEnabled()) {
      logger.debug("== EXPECTED " + StringUtils.repeat("-", 10));
    }
    astTyping.generateExpected(muleApplicationNode, eventType, astNotification,
                               dataSenseProviderResolver.getExpressionLanguageMetadataService());

    if (logger.isDebugEnabled()) {
      logger.debug(StringUtils.repeat("-", 10));
      AstUtils.dump(muleApplicationNode);
    }
  }

  /**
   * Returns true only when both the message processor at the location and the flow named by the
   * location's global name exist; otherwise nothing is annotated and the result is false. Only
   * that one node is annotated, using a context seeded with the flow, and no type resolution phase
   * runs here.
   */
  public boolean resolveComponent(final Location location) {
    return findMessageProcessorNode(location).flatMap(messageProcessorNode -> {
      AnnotatorsRegistry annotatorsRegistry = createAnnotatorsRegistry();
      String flowName = location.getGlobalName();
      return muleApplicationNode.findMuleFlowNode(flowName).map(muleFlowNode -> {
        AnnotatingMuleAstVisitor annotatingMuleAstVisitor = new AnnotatingMuleAstVisitor(annotatorsRegistry);
        AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext =
            new AnnotatingMuleAstVisitorContext(astNotification, dataSenseProviderResolver);
        // The flow annotation is placed on the context before the node is visited, so it is
        // already there when annotators process the node.
        annotatingMuleAstVisitorContext.annotate(new MuleFlowAnnotation(muleFlowNode));
        annotatingMuleAstVisitor.annotate(messageProcessorNode, annotatingMuleAstVisitorContext);
        return true;
      });
    }).orElse(false);
  }

  /**
   * Builds the starting event by passing null to TypeUtils.createEventType.
   */
  private EventType createInitialEvent() {
    return TypeUtils.createEventType(null);
  }

  /**
   * Returns the AST component behind the message processor node at the location, or empty when no
   * node matches.
   */
  public Optional<ComponentAst> find(Location location) {
    return findMessageProcessorNode(location).map(MessageProcessorNode::getComponentModel);
  }

  /**
   * Searches the tree built in build, so it finds only nodes kept inside flows during parsing.
   */
  public Optional<MessageProcessorNode> findMessageProcessorNode(Location location) {
    return muleApplicationNode.findMessageProcessorNode(location);
  }

  public MuleApplicationNode getMuleApplicationNode() {
    return muleApplicationNode;
  }

  public DataSenseProviderResolver getDataSenseProviderResolver() {
    return dataSenseProviderResolver;
  }
}
