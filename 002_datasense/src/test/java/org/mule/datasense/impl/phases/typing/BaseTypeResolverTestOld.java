/*
 * Checks one type resolver against one message processor node by comparing three inferred event
 * types with expected text. The constructor builds the node from a component identifier string and
 * optional suppliers for its component model and children. It also picks the resolver, preferring
 * the overridable createTypeResolver hook over the constructor argument. test pushes the input
 * event type as a scope in a fresh typing context, runs the resolver on the node, then matches the
 * uses annotation, the defines annotation and the returned type against the expected strings, in
 * that order.
 */
package org.mule.datasense.impl.phases.typing;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.String.format;
import static java.util.Collections.emptyList;
import static java.util.Optional.empty;
import static java.util.Optional.ofNullable;
import static org.junit.Assert.assertThat;
import static org.mule.datasense.impl.model.types.TypeUtils.asEventType;
import static org.mule.datasense.impl.model.types.TypeUtils.asMuleEventMetadataType;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RunWith(Parameterized.class)
abstract class BaseTypeResolverTestOld {

  static final transient Logger logger = LoggerFactory.getLogger(BaseTypeResolverTestOld.class);

  private final String name;
  /**
   * Invoked once per run, in test, to build the input event type that becomes the initial scope.
   */
  private final Supplier<MuleEventMetadataTypeBuilder> inputMuleEventMetadataTypeBuilderSupplier;
  /**
   * The three expected strings are in the textual type format that MetadataTypeMatcher.IsAs
   * compares against; the constructor rejects null for each.
   */
  private final String usesMetadataTypeData;
  private final String definesMetadataTypeData;
  private final String resultMetadataTypeData;
  /**
   * Built once per instance; the resolver writes its uses and defines annotations onto this same
   * node, which test reads back.
   */
  private final MessageProcessorNode messageProcessorNode;
  private final TypeResolver typeResolver;
  /**
   * One registry per instance, shared by the default visitor and by the context created in test.
   */
  private final TypeResolverRegistry typeResolverRegistry;
  private final String componentIdentifier;
  /**
   * These three may be null; the constructor then uses a null component model, an empty child list
   * and a default visitor respectively.
   */
  private final Supplier<ComponentAst> componentModel;
  private final Supplier<List<MessageProcessorNode>> messageProcessorNodeList;
  private final Supplier<TypingMuleAstVisitor> typingMuleAstVisitor;

  /**
   * Passes null for the model, children, visitor and resolver, so the node has no model and no
   * children, and the resolver has to come from a createTypeResolver override.
   */
  public BaseTypeResolverTestOld(String name, String componentIdentifier,
                                 Supplier<MuleEventMetadataTypeBuilder> inputMuleEventMetadataTypeBuilderSupplier,
                                 String usesMetadataTypeData, String definesMetadataTypeData, String resultMetadataTypeData) {
    this(name, componentIdentifier, inputMuleEventMetadataTypeBuilderSupplier, null, null, null, null, usesMetadataTypeData,
         definesMetadataTypeData, resultMetadataTypeData);
  }

  public BaseTypeResolverTestOld(String name, String componentIdentifier,
                                 Supplier<MuleEventMetadataTypeBuilder> inputMuleEventMetadataTypeBuilderSupplier,
                                 Supplier<ComponentAst> componentModel,
                                 Supplier<List<MessageProcessorNode>> messageProcessorNodeList,
                                 Supplier<TypingMuleAstVisitor> typingMuleAstVisitor,
                                 TypeResolver typeResolver,
                                 String usesMetadataTypeData, String definesMetadataTypeData, String resultMetadataTypeData) {
    this.componentIdentifier = componentIdentifier;
    checkNotNull(name);
    checkNotNull(inputMuleEventMetadataTypeBuilderSupplier);
    checkNotNull(usesMetadataTypeData);
    checkNotNull(definesMetadataTypeData);
    checkNotNull(resultMetadataTypeData);
    this.name = name;
    this.inputMuleEventMetadataTypeBuilderSupplier = inputMuleEventMetadataTypeBuilderSupplier;
    this.usesMetadataTypeData = usesMetadataTypeData;
    this.definesMetadataTypeData = definesMetadataTypeData;
    this.resultMetadataTypeData = resultMetadataTypeData;
    this.typeResolverRegistry = new TypeResolverRegistry();
    this.componentModel = componentModel;
    this.messageProcessorNodeList = messageProcessorNodeList;
    // The fallback supplier creates a new visitor on each get, wired to this instance's registry;
    // test calls get once.
    this.typingMuleAstVisitor =
      ofNullable(typingMuleAstVisitor)
        .orElse(() -> new TypingMuleAstVisitor(typeResolverRegistry,
                                               ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService()));
    // The model and children suppliers are invoked here, once, during construction, so any setup
    // they do, such as mock stubbing, happens before test runs.
    this.messageProcessorNode = new MessageProcessorNode(ComponentIdentifier.buildFromStringRepresentation(componentIdentifier),
                                                         ofNullable(componentModel).map(Supplier::get).orElse(null),
                                                         ofNullable(messageProcessorNodeList).map(Supplier::get)
                                                           .orElse(emptyList()));
    // createTypeResolver runs inside this constructor, before subclass field initializers, so an
    // override must not read subclass instance fields; the constructor argument is used only when
    // the hook returns empty.
    this.typeResolver = createTypeResolver().orElse(typeResolver);
  }

  public Optional<TypeResolver> createTypeResolver() {
    return empty();
  }

  /**
   * The label names which of the three checks failed in the assertion message.
   */
  private void assertMetadataType(String label, EventType eventType, String expectedMetadataTypeData) {
    MuleEventMetadataType actualMetadataType = asMuleEventMetadataType(eventType).build();
    assertThat(format("Assertion failed for %s metadata type.", label), actualMetadataType,
               new MetadataTypeMatcher.IsAs(expectedMetadataTypeData));
  }


  @Test
  public void test() {
    // A new context per run, with its own notification collector and expression language metadata
    // service, so no typing state carries over between parameter sets.
    TypingMuleAstVisitorContext typingMuleAstVisitorContext = new TypingMuleAstVisitorContext(typeResolverRegistry,
                                                                                              new AstNotification(),
                                                                                              ExpressionLanguageMetadataServiceUtils
                                                                                                .createExpressionLanguageMetadataService());

    EventType inputEventType = asEventType(inputMuleEventMetadataTypeBuilderSupplier.get().build());
    // Pushed before resolving so the resolver can read the incoming event type from the typing
    // environment.
    typingMuleAstVisitorContext.getTypingEnvironment().push(new MessageProcessorScope(inputEventType));

    EventType resultEventType = typeResolver.resolveTypes(messageProcessorNode,
                                                          typingMuleAstVisitor.get(),
                                                          typingMuleAstVisitorContext);

    // A resolver that leaves no UsesTypeAnnotation on the node fails here with a message-less
    // AssertionError, before any type comparison.
    UsesTypeAnnotation usesTypeAnnotation = messageProcessorNode.getAnnotation(UsesTypeAnnotation.class).orElseThrow(() -> {
      return new AssertionError();
    });
    EventType usesEventType = usesTypeAnnotation.getUsesEventType();

    assertMetadataType("uses", usesEventType, usesMetadataTypeData);

    DefinesTypeAnnotation definesTypeAnnotation =
      messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class).orElseThrow(() -> {
        return new AssertionError();
      });

    EventType definesEventType = definesTypeAnnotation.getDefinesEventType();
    assertMetadataType("defines", definesEventType, definesMetadataTypeData);

    // Checked last, so a uses or defines mismatch is reported first.
    assertMetadataType("result", resultEventType, resultMetadataTypeData);
  }

}
