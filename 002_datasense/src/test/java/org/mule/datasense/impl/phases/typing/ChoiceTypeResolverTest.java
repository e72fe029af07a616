/*
 * Runs the shared resolver test against ChoiceTypeResolver on a "choice" node with a mocked
 * component model and mocked child nodes. No child is really typed: a single static mock visitor
 * is stubbed so that resolving each child returns a fixed event type, which lets each case control
 * exactly what every branch produces. The parameter sets cover no children, one child setting the
 * payload, attributes or a variable, and two children setting the same field to String and Number.
 * In every case the input and the expected uses type are the empty event. The expected defines and
 * result types are identical, and two children are expected to merge into a "String | Number"
 * union.
 */
package org.mule.datasense.impl.phases.typing;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Optional.of;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mule.datasense.impl.model.types.TypeUtils.asEventType;
import static org.mule.datasense.impl.model.types.TypesHelper.getMuleEventMetadataTypeBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.phases.typing.resolver.ChoiceTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolver;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.ast.api.ComponentAst;

@RunWith(Parameterized.class)
public class ChoiceTypeResolverTest extends BaseTypeResolverTestOld {

  /**
   * Static and never reset, so one mock serves every parameter set; each child adds its own
   * stubbing, and since stubs match the child by identity they do not interfere with one another.
   */
  private static final TypingMuleAstVisitor typingMuleAstVisitor = mock(TypingMuleAstVisitor.class);

  /**
   * Passes null as the resolver because createTypeResolver supplies it; the component model
   * supplier creates a fresh ComponentAst mock when the base constructor calls it.
   */
  public ChoiceTypeResolverTest(String name,
                                Supplier<MuleEventMetadataTypeBuilder> inputMuleEventMetadataTypeBuilderSupplier,
                                Supplier<List<MessageProcessorNode>> messageProcessorNodeList,
                                Supplier<TypingMuleAstVisitor> typingMuleAstVisitor,
                                String usesMetadataTypeData, String definesMetadataTypeData, String resultMetadataTypeData) {
    super(name, "choice", inputMuleEventMetadataTypeBuilderSupplier, () -> mock(ComponentAst.class), messageProcessorNodeList,
          typingMuleAstVisitor, null, usesMetadataTypeData, definesMetadataTypeData, resultMetadataTypeData);
  }

  /**
   * Builds a mock child whose getComponentModel returns a mock ComponentAst, and stubs the shared
   * visitor so that resolving that child yields the given event type. The builder supplier is
   * called once, at stubbing time, so every resolveType call for this child returns the same
   * EventType instance.
   */
  private static MessageProcessorNode createChildProcessorNode(Supplier<MuleEventMetadataTypeBuilder> muleEventMetadataTypeBuilderSupplier) {
    MessageProcessorNode messageProcessorNode = mock(MessageProcessorNode.class);
    ComponentAst componentModel = mock(ComponentAst.class);
    when(messageProcessorNode.getComponentModel())
      .thenReturn(componentModel);

    // same matches only this exact child instance, and any(EventType.class) matches only non-null
    // EventType arguments.
    when(typingMuleAstVisitor.resolveType(same(messageProcessorNode), any(EventType.class),
                                          any(TypingMuleAstVisitorContext.class)))
                                            .thenReturn(asEventType(muleEventMetadataTypeBuilderSupplier.get().build()));
    return messageProcessorNode;
  }

  /**
   * Each row uses an empty input event and one child that sets a single field to String; the
   * expected defines and result types show that same field as String.
   */
  private static List<Object[]> choiceWithSingleChild() {
    String usesMetadataType =
      "%type _:Java = {\n" +
        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
        "\n" +
        "  }, \n" +
        "  \"variables\" : {\n" +
        "\n" +
        "  }\n" +
        "}";

    // Each row follows the constructor order: name, input builder supplier, children supplier,
    // visitor supplier, then the expected uses, defines and result texts.
    return asList(new Object[][] {
        {"choice-single-child-payload",
         (Supplier<MuleEventMetadataTypeBuilder>) () -> {
           // A builder with nothing set, so the pushed input scope is the empty event shown in the
           // expected uses type.
           return new MuleEventMetadataTypeBuilder();
         },
         (Supplier<List>) () -> {
           // This lambda runs only when the base constructor invokes it, so the child mock and its
           // visitor stubbing are created per test instance, not when data is collected.
           List<MessageProcessorNode> messageProcessorNodeList = new ArrayList<MessageProcessorNode>();
           messageProcessorNodeList.add(createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             // The child sets the payload to String, matching the expected defines and result
             // texts of this row.
             muleEventMetadataTypeBuilder.message().payload().stringType();
             return muleEventMetadataTypeBuilder;
           }));
           return messageProcessorNodeList;
         },
         (Supplier<TypingMuleAstVisitor>) () -> {
           // All rows share the static mock visitor, so the supplier hands it back instead of
           // creating a new one.
           return typingMuleAstVisitor;
         },

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"payload\" : String\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"payload\" : String\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}" },
        {"choice-single-child-attributes",
         (Supplier<MuleEventMetadataTypeBuilder>) () -> {
           return new MuleEventMetadataTypeBuilder();
         },
         (Supplier<List>) () -> {
           List<MessageProcessorNode> messageProcessorNodeList = new ArrayList<MessageProcessorNode>();
           messageProcessorNodeList.add(createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             // Same shape as the payload case, but for the message attributes.
             muleEventMetadataTypeBuilder.message().attributes().stringType();
             return muleEventMetadataTypeBuilder;
           }));
           return messageProcessorNodeList;
         },
         (Supplier<TypingMuleAstVisitor>) () -> {
           return typingMuleAstVisitor;
         },

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"attributes\" : String\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"attributes\" : String\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}" },
        {"choice-single-child-variable",
         (Supplier<MuleEventMetadataTypeBuilder>) () -> {
           return new MuleEventMetadataTypeBuilder();
         },
         (Supplier<List>) () -> {
           List<MessageProcessorNode> messageProcessorNodeList = new ArrayList<MessageProcessorNode>();
           messageProcessorNodeList.add(createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             // Declares variable "var" as String; the expected types list it under variables while
             // the message stays empty.
             muleEventMetadataTypeBuilder.addVariable("var").stringType();
             return muleEventMetadataTypeBuilder;
           }));
           return messageProcessorNodeList;
         },
         (Supplier<TypingMuleAstVisitor>) () -> {
           return typingMuleAstVisitor;
         },

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "    \"var\" : String\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "    \"var\" : String\n" +
           "  }\n" +
           "}" } });
  }

  /**
   * Two children assign String and Number to the same field; the expected defines and result types
   * join them as "String | Number", with String first as in child order.
   */
  private static List<Object[]> choiceWithMultipleChildre() {
    String usesMetadataType =
      "%type _:Java = {\n" +
        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
        "\n" +
        "  }, \n" +
        "  \"variables\" : {\n" +
        "\n" +
        "  }\n" +
        "}";

    return asList(new Object[][] {
        {"choice-multiple-children-payload",
         (Supplier<MuleEventMetadataTypeBuilder>) () -> {
           return new MuleEventMetadataTypeBuilder();
         },
         (Supplier<List>) () -> {
           // asList gives a fixed-size list in child order: the String child first, then the
           // Number child.
           return asList(createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             muleEventMetadataTypeBuilder.message().payload().stringType();
             return muleEventMetadataTypeBuilder;
           }), createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             muleEventMetadataTypeBuilder.message().payload().numberType();
             return muleEventMetadataTypeBuilder;
           }));

         },
         (Supplier<TypingMuleAstVisitor>) () -> {
           return typingMuleAstVisitor;
         },

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"payload\" : String | Number\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"payload\" : String | Number\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}" },
        {"choice-multiple-children-attributes",
         (Supplier<MuleEventMetadataTypeBuilder>) () -> {
           return new MuleEventMetadataTypeBuilder();
         },
         (Supplier<List>) () -> {
           return asList(createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             // Attributes variant of the two-child case; the expected union appears under
             // attributes instead of payload.
             muleEventMetadataTypeBuilder.message().attributes().stringType();
             return muleEventMetadataTypeBuilder;
           }), createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             muleEventMetadataTypeBuilder.message().attributes().numberType();
             return muleEventMetadataTypeBuilder;
           }));

         },
         (Supplier<TypingMuleAstVisitor>) () -> {
           return typingMuleAstVisitor;
         },

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"attributes\" : String | Number\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "    \"attributes\" : String | Number\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}" },
        {"choice-multiple-children-variable",
         (Supplier<MuleEventMetadataTypeBuilder>) () -> {
           return new MuleEventMetadataTypeBuilder();
         },
         (Supplier<List>) () -> {
           return asList(createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             // Both children use the same variable name, so the expectation is a single "var"
             // entry typed as the union, not two entries.
             muleEventMetadataTypeBuilder.addVariable("var").stringType();
             return muleEventMetadataTypeBuilder;
           }), createChildProcessorNode(() -> {
             MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = getMuleEventMetadataTypeBuilder();
             muleEventMetadataTypeBuilder.addVariable("var").numberType();
             return muleEventMetadataTypeBuilder;
           }));
         },
         (Supplier<TypingMuleAstVisitor>) () -> {
           return typingMuleAstVisitor;
         },

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "    \"var\" : String | Number\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "    \"var\" : String | Number\n" +
           "  }\n" +
           "}" } });
  }

  /**
   * Zero children: the expected uses, defines and result types are all the empty event, the same
   * as the input.
   */
  private static List<Object[]> choiceWithNoChild() {
    return asList(new Object[][] {
        {"choice-1",
         (Supplier<MuleEventMetadataTypeBuilder>) () -> {
           return new MuleEventMetadataTypeBuilder();
         },
         (Supplier<List>) () -> {
           // Yields no children, so the choice node is resolved with no branches at all.
           return emptyList();
         },
         (Supplier<TypingMuleAstVisitor>) () -> {
           return typingMuleAstVisitor;
         },

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}",

         "%type _:Java = {\n" +
           "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
           "\n" +
           "  }, \n" +
           "  \"variables\" : {\n" +
           "\n" +
           "  }\n" +
           "}" } });
  }

  /**
   * Returns a new ChoiceTypeResolver; the base constructor calls this once per instance and it
   * takes precedence over the null passed as the resolver argument. It reads no instance fields,
   * which matters because it runs during superclass construction.
   */
  @Override
  public Optional<TypeResolver> createTypeResolver() {
    return of(new ChoiceTypeResolver());
  }

  /**
   * With "{0}-{index}" the first row is named "choice-1-0", since {index} starts at zero.
   */
  @Parameterized.Parameters(name = "{0}-{index}")
  public static Collection<Object[]> data() {
    List<Object[]> parameters = new ArrayList<>();
    // The order of these calls fixes the indices: the no-child row is 0, the three single-child
    // rows are 1 to 3, and the three two-child rows are 4 to 6.
    parameters.addAll(choiceWithNoChild());
    parameters.addAll(choiceWithSingleChild());
    parameters.addAll(choiceWithMultipleChildre());

    return parameters;
  }

}
