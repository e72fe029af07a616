/*
 * Checks, over eight parameterized cases, what types the collection-splitter resolver gives a
 * message processor node for a given input event type. Each row supplies a fresh input-event
 * builder and three expected types in textual form: the uses type and the defines type that end up
 * annotated on the node, and the event type the resolver returns. The constructor sets up a new
 * registry, node and resolver for each row. test() pushes the input event as a scope onto a new
 * typing context, runs the resolver once, then reads both annotations back off the node and
 * matches all three types against the row's texts.
 */
package org.mule.datasense.impl.phases.typing;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mule.datasense.impl.model.annotations.DefinesTypeAnnotation;
import org.mule.datasense.impl.model.annotations.UsesTypeAnnotation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.datasense.impl.model.types.TypeUtils;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.datasense.impl.phases.typing.resolver.CollectionSplitterTypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasense.impl.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Parameterized runner builds one instance per Object[] row returned by data(), passing the
 * row's five elements to the constructor in order, and runs test() once on each instance.
 */
@RunWith(Parameterized.class)
public class CollectionSplitterTypeResolverTest
{

    static final transient Logger logger = LoggerFactory.getLogger(CollectionSplitterTypeResolverTest.class);

    /**
     * Row label, the first row element; the runner also shows it in the test name through the {0}
     * placeholder.
     */
    private final String name;
    /**
     * Expected uses type of the node, in the textual %type form read by MetadataTypeMatcher.IsAs;
     * in every row its variables block is empty, even when the input event carries v1.
     */
    private final String usesMetadataTypeData;
    /**
     * Expected defines type: the payload becomes the array's element type, or Any when the input
     * payload is not an array; attributes are kept and variables are again empty.
     */
    private final String definesMetadataTypeData;
    /**
     * Expected returned event: the defines type plus the input's variables, so v1 shows up only in
     * this text.
     */
    private final String resultMetadataTypeData;
    /**
     * Node handed to the resolver, which attaches the uses and defines annotations to it; test()
     * reads those annotations back from here.
     */
    private final MessageProcessorNode messageProcessorNode;
    private final CollectionSplitterTypeResolver collectionSplitterTypeResolver;
    /**
     * Each get() runs the row's lambda, which creates a new builder, so no builder is shared
     * between rows.
     */
    private final Supplier<MuleEventMetadataTypeBuilder> inputMuleEventMetadataTypeBuilderSupplier;
    /**
     * Same registry is given to both the typing context and the visitor built in test().
     */
    private final TypeResolverRegistry typeResolverRegistry;

    /**
     * Created once per test instance and passed to both the context and the visitor, so the two
     * see the same service.
     */
    private final ExpressionLanguageMetadataService expressionLanguageMetadataService = ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService();

    /**
     * Parameter order matches the element order in each row of data(): label, input-builder
     * supplier, uses text, defines text, result text.
     */
    public CollectionSplitterTypeResolverTest(String name, Supplier<MuleEventMetadataTypeBuilder> inputMuleEventMetadataTypeBuilderSupplier,
                                              String usesMetadataTypeData, String definesMetadataTypeData, String resultMetadataTypeData)
    {
        // Any null row element throws NullPointerException here, so a malformed row fails while
        // the instance is built, before test() runs.
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(inputMuleEventMetadataTypeBuilderSupplier);
        Preconditions.checkNotNull(usesMetadataTypeData);
        Preconditions.checkNotNull(definesMetadataTypeData);
        Preconditions.checkNotNull(resultMetadataTypeData);
        this.name = name;
        this.inputMuleEventMetadataTypeBuilderSupplier = inputMuleEventMetadataTypeBuilderSupplier;
        this.usesMetadataTypeData = usesMetadataTypeData;
        this.definesMetadataTypeData = definesMetadataTypeData;
        this.resultMetadataTypeData = resultMetadataTypeData;

        // Registry, node and resolver are created per instance, so the annotations the resolver
        // writes onto the node in one case never reach another case.
        typeResolverRegistry = new TypeResolverRegistry();
        // Node identified by the string "collection-splitter", parsed through
        // buildFromStringRepresentation, with an empty child list.
        messageProcessorNode = new MessageProcessorNode(ComponentIdentifier.buildFromStringRepresentation("collection-splitter"), null,
                                                        Collections.emptyList());
        collectionSplitterTypeResolver = new CollectionSplitterTypeResolver();
    }

    /**
     * Four rows whose input payload is an array; the expected defines and result payloads are the
     * element type, whether that is String or an object with field f1.
     */
    private static List<Object[]> collectionSplittingArrays()
    {
        // Each inner array is one row: label, supplier, then the uses, defines and result texts.
        return Arrays.asList( new Object[][]{
                {
                        "collectionSplittingArrayOfStringGivesString",
                        (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                            // Payload typed as an array of String with no attributes or variables;
                            // the expected texts show [String] in uses and String after the split.
                            muleEventMetadataTypeBuilder.message().payload().arrayType().of().stringType();
                            return muleEventMetadataTypeBuilder;
                    },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : [String]\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}"
                },
                {
                        "collectionSplittingArrayOfStringWithAttributesAndVarGivesStringAndPropagates",
                        (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                            // Same array payload plus String attributes and variable v1; v1 is
                            // absent from uses and defines but present in the result, showing that
                            // variables pass through from the input.
                            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                            muleEventMetadataTypeBuilder.message().payload().arrayType().of().stringType();
                            muleEventMetadataTypeBuilder.message().attributes().stringType();
                            muleEventMetadataTypeBuilder.addVariable("v1", TypesHelper.getTypeBuilder().stringType().build());
                            return muleEventMetadataTypeBuilder;
                    },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : [String], \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : String, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : String, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "    \"v1\" : String\n" +
                        "  }\n" +
                        "}"
                },
                {
                        "collectionSplittingArrayOfObjectGivesThatObject",
                        (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                            // Element type is an object with one required String field f1;
                            // of(objectTypeBuilder) builds the array around it, and the expected
                            // texts show [{ f1 }] splitting to { f1 }.
                            ObjectTypeBuilder objectTypeBuilder = TypesHelper.getTypeBuilder().objectType();
                            objectTypeBuilder.addField().key("f1").required(true).value().stringType();
                            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                            muleEventMetadataTypeBuilder.message().payload().arrayType().of(objectTypeBuilder);
                            return muleEventMetadataTypeBuilder;
                    },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : [{\n" +
                        "        \"f1\" : String\n" +
                        "      }]\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : {\n" +
                        "      \"f1\" : String\n" +
                        "    }\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : {\n" +
                        "      \"f1\" : String\n" +
                        "    }\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}"
                },
                {
                        "collectionSplittingArrayOfObjectWithAttributesAndVarGivesThatObjectAndPropagates",
                        (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                            // Object-element array combined with attributes and v1, so element
                            // extraction and variable propagation are checked in the same case.
                            ObjectTypeBuilder objectTypeBuilder = TypesHelper.getTypeBuilder().objectType();
                            objectTypeBuilder.addField().key("f1").required(true).value().stringType();
                            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                            muleEventMetadataTypeBuilder.message().payload().arrayType().of(objectTypeBuilder);
                            muleEventMetadataTypeBuilder.message().attributes().stringType();
                            muleEventMetadataTypeBuilder.addVariable("v1", TypesHelper.getTypeBuilder().stringType().build());
                            return muleEventMetadataTypeBuilder;
                    },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : [{\n" +
                        "        \"f1\" : String\n" +
                        "      }], \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : {\n" +
                        "      \"f1\" : String\n" +
                        "    }, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : {\n" +
                        "      \"f1\" : String\n" +
                        "    }, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "    \"v1\" : String\n" +
                        "  }\n" +
                        "}"
                }
        });
    }

    /**
     * Four rows whose payload is not an array (String or Number); with no element type to take,
     * the expected defines and result payload is Any, while attributes and variables are carried
     * as in the array rows.
     */
    private static List<Object[]> collectionSplittingNonArrays()
    {
        return Arrays.asList( new Object[][]{
                {
                        "collectionSplittingStringGivesAny",
                            (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                                // String payload alone: it is not split into parts, and the
                                // expected payload after the splitter is Any.
                                MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                                muleEventMetadataTypeBuilder.message().payload().stringType();
                                return muleEventMetadataTypeBuilder;
                        },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}"
                },
                {
                        "collectionSplittingStringWithAttributesAndVarGivesAnyAndPropagates",
                        (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                            // String payload with attributes and v1: payload becomes Any,
                            // attributes stay String, and v1 appears only in the result.
                            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                            muleEventMetadataTypeBuilder.message().payload().stringType();
                            muleEventMetadataTypeBuilder.message().attributes().stringType();
                            muleEventMetadataTypeBuilder.addVariable("v1", TypesHelper.getTypeBuilder().stringType().build());
                            return muleEventMetadataTypeBuilder;
                    },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : String, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "    \"v1\" : String\n" +
                        "  }\n" +
                        "}"
                },
                {
                        "collectionSplittingNumberGivesAny",
                        (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                            // Number payload alone, also expected to become Any.
                            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                            muleEventMetadataTypeBuilder.message().payload().numberType();
                            return muleEventMetadataTypeBuilder;
                    },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Number\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}"
                },
                {
                        "collectionSplittingNumberWithAttributesAndVarGivesAnyAndPropagates",
                        (Supplier<MuleEventMetadataTypeBuilder>) () -> {
                            // Number payload with attributes and v1, with the same propagation as
                            // the String case.
                            MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = new MuleEventMetadataTypeBuilder();
                            muleEventMetadataTypeBuilder.message().payload().numberType();
                            muleEventMetadataTypeBuilder.message().attributes().stringType();
                            muleEventMetadataTypeBuilder.addVariable("v1", TypesHelper.getTypeBuilder().stringType().build());
                            return muleEventMetadataTypeBuilder;
                    },
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Number, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n\n" +
                        "  }\n" +
                        "}",
                        "%type _:Java = {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : Any, \n" +
                        "    \"attributes\" : String\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "    \"v1\" : String\n" +
                        "  }\n" +
                        "}"
                }
        });

    }

    /**
     * Test names come out as label-index, with the index counting from 0 across the combined list;
     * for example, the first non-array row is collectionSplittingStringGivesAny-4 because the four
     * array rows come first.
     */
    @Parameterized.Parameters(name = "{0}-{index}")
    public static Collection<Object[]> data()
    {
        // Array rows are added first and non-array rows second; this order fixes each row's index
        // in the test name.
        List<Object[]> parameters = new ArrayList<>();
        parameters.addAll(collectionSplittingArrays());
        parameters.addAll(collectionSplittingNonArrays());
        return parameters;
    }

    /**
     * Converts an EventType back into a built MuleEventMetadataType and matches it against the
     * expected text through MetadataTypeMatcher.IsAs; label (USES, DEFINES or RESULT) names in the
     * failure message which of the three checks failed.
     */
    private void assertMetadataType(String label, EventType eventType, String expectedMetadataTypeData)
    {
        MuleEventMetadataType actualMetadataType =
                TypeUtils.asMuleEventMetadataType(eventType).build();
        Assert.assertThat(String.format("Assertion failed for %s metadata type.", label), actualMetadataType,
                          new MetadataTypeMatcher.IsAs(expectedMetadataTypeData));
    }

    @Test
    public void test()
    {
        // New typing context over this instance's registry, with a new AstNotification and the
        // shared expression service.
        TypingMuleAstVisitorContext typingMuleAstVisitorContext = new TypingMuleAstVisitorContext(typeResolverRegistry, new AstNotification(), this.expressionLanguageMetadataService);
        // Calls the row's supplier once, builds its metadata type and converts it to the EventType
        // form that the typing code works with.
        EventType inputEventType = TypeUtils.asEventType(inputMuleEventMetadataTypeBuilderSupplier.get().build());
        // Visitor passed to resolveTypes together with the context.
        TypingMuleAstVisitor typingMuleAstVisitor = new TypingMuleAstVisitor(typeResolverRegistry, this.expressionLanguageMetadataService);
        // The input event reaches the resolver only through this scope on the context's typing
        // environment, so the push has to come before resolveTypes; the scope is not popped
        // because the context is local to this method.
        typingMuleAstVisitorContext.getTypingEnvironment().push(new MessageProcessorScope(inputEventType));
        // Runs the resolver on the node; its return value is the event after the splitter, which
        // is checked last as RESULT.
        EventType resultEventType = collectionSplitterTypeResolver.resolveTypes(messageProcessorNode,
                                         typingMuleAstVisitor, typingMuleAstVisitorContext);
        // orElseThrow(AssertionError::new) fails the test when the resolver attached no uses
        // annotation to the node.
        UsesTypeAnnotation usesTypeAnnotation =
                messageProcessorNode.getAnnotation(UsesTypeAnnotation.class)
                        .orElseThrow(AssertionError::new);
        // Uses type: the parts of the input event that the splitter reads, which in these rows are
        // payload and attributes only.
        EventType usesEventType = usesTypeAnnotation.getUsesEventType();
        assertMetadataType("USES", usesEventType, usesMetadataTypeData);


        // Fails the test in the same way when no defines annotation was attached.
        DefinesTypeAnnotation definesTypeAnnotation =
                messageProcessorNode.getAnnotation(DefinesTypeAnnotation.class)
                        .orElseThrow(AssertionError::new);
        // Defines type: what the splitter produces, meaning the split payload together with any
        // attributes.
        EventType definesEventType = definesTypeAnnotation.getDefinesEventType();
        assertMetadataType("DEFINES", definesEventType, definesMetadataTypeData);

        // Result is compared last; in the rows with v1 it differs from the defines type only in
        // the variables block.
        assertMetadataType("RESULT", resultEventType, resultMetadataTypeData);
    }
}
