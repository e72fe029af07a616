/*
 * Parses a Mule application's root component model into an AST, then annotates that tree with
 * types so callers can look up message processor nodes by component path. `build` must run before
 * `find`, `findMessageProcessorNode` or `getMuleApplicationNode`, because the AST node stays null
 * until then. While parsing, a classifier lambda chooses each component's node kind. It asks the
 * type resolver registry first, then falls back to the DSL element model. The same type resolver
 * registry and provider resolver built in `build` are reused by the typing phase.
 */
package org.mule.datasense.api.metadataprovider;

import static java.util.Optional.ofNullable;
import static org.mule.datasense.impl.phases.builder.ComponentModelType.MESSAGE_PROCESSOR_NODE;
import static org.mule.datasense.impl.phases.builder.ComponentModelType.MESSAGE_SOURCE_NODE;

import java.util.Optional;

import org.mule.datasense.api.ComponentPath;
import org.mule.datasense.impl.ApplicationModelResolver;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.datasense.impl.phases.annotators.AnnotatorsRegistry;
import org.mule.datasense.impl.phases.annotators.InfoAnnotator;
import org.mule.datasense.impl.phases.builder.ComponentModelType;
import org.mule.datasense.impl.phases.builder.MuleApplicationNodeBuilder;
import org.mule.datasense.impl.phases.builder.MuleAstParser;
import org.mule.datasense.impl.phases.builder.MuleAstParserContext;
import org.mule.datasense.impl.phases.typing.AstTyping;
import org.mule.datasense.impl.phases.typing.resolver.DataSenseTypeResolverRegistry;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.util.ComponentIdentifierUtils;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.config.spring.dsl.model.ComponentModel;
import org.mule.runtime.dsl.api.component.config.ComponentIdentifier;

public class DataSenseApplicationModel {

  private final ComponentPath componentPath;
  private final DataSenseProvider dataSenseProvider;

  private ApplicationModel applicationModel;
  /**
   * Null until `build` succeeds; each call to `build` replaces it with a newly parsed and
   * annotated tree.
   */
  private MuleApplicationNode muleApplicationNode;

  public DataSenseApplicationModel(ComponentPath componentPath, ApplicationModel applicationModel,
                                   DataSenseProvider dataSenseProvider) {
    this.componentPath = componentPath;
    this.applicationModel = applicationModel;
    this.dataSenseProvider = dataSenseProvider;
  }

  private TypeResolverRegistry createTypeResolverRegistry() {
    return new DataSenseTypeResolverRegistry();
  }

  /**
   * Problems met during resolution and typing are reported to `astNotification`; failing to
   * produce an application node throws `RuntimeException` instead.
   */
  public void build(AstNotification astNotification) {
    ApplicationModelResolver applicationModelResolver = new ApplicationModelResolver(applicationModel);
    TypeResolverRegistry typeResolverRegistry = createTypeResolverRegistry();
    DataSenseProviderResolver dataSenseProviderResolver =
        new DataSenseProviderResolver(dataSenseProvider, applicationModelResolver, astNotification);
    ComponentModel rootComponentModel = applicationModel.findRootComponentModel();
    MuleAstParser muleAstParser = new MuleAstParser();
    // The classifier returns an empty `Optional` when neither the registry nor the DSL model
    // recognizes a component. It is passed together with `componentPath` to the parser context.
    MuleAstParserContext visitorContext = new MuleAstParserContext(componentModel -> {
      ComponentIdentifier identifier = ComponentIdentifierUtils.createFromComponentModel(componentModel);
      // A registered resolver whose component model type is absent also yields null here, so that
      // component still gets the DSL-based fallback below.
      ComponentModelType componentModelType = typeResolverRegistry.get(identifier)
          .flatMap(TypeResolver::getComponentModelType)
          .orElse(null);
      // Fallback: the DSL element model's underlying model decides the kind; a `SourceModel`
      // becomes a source node and an `OperationModel` a processor node.
      if (componentModelType == null) {
        componentModelType = dataSenseProviderResolver.getDslElementModelFactory().create(componentModel.getConfiguration())
            .map(objectDslElementModel -> {
              Object model = objectDslElementModel.getModel();
              if (model instanceof SourceModel) {
                return MESSAGE_SOURCE_NODE;
              } else if (model instanceof OperationModel) {
                return MESSAGE_PROCESSOR_NODE;
              }
              // Any other model kind, or no DSL element model at all, leaves the type null, so the
              // lambda returns empty.
              return null;
            })
            .orElse(null);
      }
      return ofNullable(componentModelType);
    }, componentPath);

    // Only a `MuleApplicationNodeBuilder` at the root is accepted. An empty parse result, or any
    // other builder type, ends in the exception.
    muleApplicationNode = muleAstParser.parse(rootComponentModel, visitorContext)
        .filter(astNodeBuilder -> astNodeBuilder instanceof MuleApplicationNodeBuilder)
        .map(astNodeBuilder -> ((MuleApplicationNodeBuilder) astNodeBuilder).build())
        .orElseThrow(() -> new RuntimeException("Failed to build application model."));


    // `InfoAnnotator` is the only annotator registered for the typing pass.
    AnnotatorsRegistry annotatorsRegistry = new AnnotatorsRegistry();
    annotatorsRegistry.add(new InfoAnnotator());

    // Reuses the registry consulted during classification, so parsing and typing see the same
    // resolvers.
    AstTyping astTyping = new AstTyping(annotatorsRegistry, typeResolverRegistry);
    astTyping.annotate(muleApplicationNode, dataSenseProviderResolver, astNotification);
  }

  /**
   * Empty when no message processor node matches the path; otherwise yields that node's underlying
   * component model.
   */
  public Optional<ComponentModel> find(ComponentPath componentPath) {
    return findMessageProcessorNode(componentPath).map(MessageProcessorNode::getComponentModel);
  }

  public Optional<MessageProcessorNode> findMessageProcessorNode(ComponentPath componentPath) {
    // Delegates to the tree built by `build`; calling this before `build` dereferences a null
    // node.
    return muleApplicationNode.findMessageProcessorNode(componentPath);
  }

  public MuleApplicationNode getMuleApplicationNode() {
    return muleApplicationNode;
  }
}
