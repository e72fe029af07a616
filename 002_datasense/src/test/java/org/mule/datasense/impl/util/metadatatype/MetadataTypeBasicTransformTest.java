/*
 * Checks that a plain MetadataTypeTransform reproduces each type it is given. Every test builds a
 * Java-format type with the metadata builder API and hands the builder to checkResult. checkResult
 * compares the transformed type against the MetadataTypeWriter text of the original. The cases
 * cover objects with annotated and required fields, arrays, tuples, unions, string enums, function
 * types supplied three different ways, and a wide set of simple types. The two cases of arrays
 * nested in arrays are marked @Ignore and do not run.
 */
package org.mule.datasense.impl.util.metadatatype;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.datasense.impl.model.types.MetadataTypeTransform;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.FunctionTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TupleTypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.internal.utils.MetadataTypeWriter;

/**
 * Basic tests specifically for {@link MetadataTypeTransform}
 *
 */
public class MetadataTypeBasicTransformTest
{

    /**
     * The builder must be fully configured before this call, because build() happens here. The
     * built type is rendered to text as the expected value, then a fresh transform runs over that
     * same built type, and IsAs asserts that the result matches the text.
     */
    private void checkResult(BaseTypeBuilder typeBuilder) throws IOException
    {
        MetadataType metadataType = typeBuilder.build();
        String expected = new MetadataTypeWriter().toString(metadataType);

        MetadataTypeTransform metadataTypeTransform = new MetadataTypeTransform();
        // A new transform is created on every call, so no instance state is shared between tests.
        MetadataType transformedMetadataType = metadataTypeTransform.transform(metadataType);
        Assert.assertThat(transformedMetadataType, new MetadataTypeMatcher.IsAs(expected));
    }

    /**
     * Every builder in this class uses the JAVA format, so all expected texts are written for that
     * one format.
     */
    private BaseTypeBuilder getTypeBuilder()
    {
        return BaseTypeBuilder.create(MetadataFormat.JAVA);
    }

    @Test
    public void objectBuilder() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final ObjectTypeBuilder object = typeBuilder.objectType();

        // The four fields are a plain key, a key carrying a LabelAnnotation, a required key, and a
        // nested array of objects. Whatever the writer prints of these must survive the transform
        // for the text to match.
        object.addField().key("name").value().stringType();
        object.addField().key("age").with(new LabelAnnotation("Age")).value().numberType();
        object.addField().required(true).key("male").value().booleanType();
        // friends is an array whose items are objects with a single string field, id, which gives
        // two levels of nesting inside the outer object.
        object.addField().key("friends").value()
                .arrayType().of()
                .objectType().addField().key("id").value().stringType();

        checkResult(typeBuilder);
    }

    @Test
    public void arrayBuilder() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();

        typeBuilder.arrayType().of().stringType();
        checkResult(typeBuilder);
    }

    @Test
    public void tupleBuilder() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final TupleTypeBuilder tupleType = typeBuilder.tupleType();
        // Each of() call appends the next element, so the tuple is String followed by Number, in
        // that order.
        tupleType.of().stringType();
        tupleType.of().numberType();

        checkResult(typeBuilder);
    }

    @Test
    public void unionBuilder() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final UnionTypeBuilder unionTypeBuilder = typeBuilder.unionType();
        // The first member is passed as an already built type and the second is added through the
        // builder, which covers both ways of adding a union member.
        unionTypeBuilder.of(getTypeBuilder().stringType().build());
        unionTypeBuilder.of().numberType();

        checkResult(typeBuilder);
    }

    @Test
    public void enumType() throws IOException
    {
        final BaseTypeBuilder enumType = getTypeBuilder();

        // enumOf limits the string type to the three listed values, so those values must also
        // appear in the transformed type's text.
        enumType.stringType().enumOf("Red", "Green", "Blue");
        checkResult(enumType);
    }

    @Test
    @Ignore
    public void arrayOfArraysType() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final ArrayTypeBuilder arrayBuilder = typeBuilder.arrayType();

        final BaseTypeBuilder elementTypeBuilder = getTypeBuilder();
        elementTypeBuilder.arrayType().of().stringType();
        // The element is a second builder that holds an array of strings, which makes a two-level
        // array.
        arrayBuilder.of(elementTypeBuilder);

        checkResult(typeBuilder);
    }

    @Test
    @Ignore
    public void arrayOfIndirectRecursive() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final ArrayTypeBuilder arrayBuilder1 = typeBuilder.arrayType();
        final ArrayTypeBuilder arrayBuilder11 = getTypeBuilder().arrayType();

        // The two array builders refer to each other and form a cycle, but the test is ignored, so
        // this cycle is never sent through checkResult.
        arrayBuilder1.of(arrayBuilder11);
        arrayBuilder11.of(arrayBuilder1);
        checkResult(typeBuilder);
    }

    @Test
    public void functionType() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final FunctionTypeBuilder functionBuild = typeBuilder.functionType();

        // The single parameter, value, is an array of strings, and the return type is set on the
        // same function builder afterwards.
        functionBuild.addParameterOf("value").arrayType().of().stringType();
        functionBuild.returnType().stringType();

        checkResult(typeBuilder);
    }

    @Test
    public void functionTypeUsingTypeBuildersForParametersAndReturn() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final FunctionTypeBuilder functionBuild = typeBuilder.functionType();

        // Same signature as functionType, but the parameter and the return type are supplied as
        // separate, unbuilt builders.
        final BaseTypeBuilder parameterTypeBuilder = getTypeBuilder();
        parameterTypeBuilder.arrayType().of().stringType();
        functionBuild.addParameterOf("value", parameterTypeBuilder);

        final BaseTypeBuilder returnTypeBuilder = getTypeBuilder();
        returnTypeBuilder.stringType();
        functionBuild.returnType(returnTypeBuilder);

        checkResult(typeBuilder);
    }

    @Test
    public void functionTypeUsingTypesForParametersAndReturn() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final FunctionTypeBuilder functionBuild = typeBuilder.functionType();

        final BaseTypeBuilder parameterTypeBuilder = getTypeBuilder();
        parameterTypeBuilder.arrayType().of().stringType();
        // Here the builders are built first and passed in as finished types, the third way of
        // supplying the same signature.
        functionBuild.addParameterOf("value", parameterTypeBuilder.build());

        final BaseTypeBuilder returnTypeBuilder = getTypeBuilder();
        returnTypeBuilder.stringType();
        functionBuild.returnType(returnTypeBuilder.build());

        checkResult(typeBuilder);
    }

    @Test
    public void voidFunctionType() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final FunctionTypeBuilder functionBuild = typeBuilder.functionType();

        // No return type is set, which covers a function that has a parameter but no declared
        // return.
        functionBuild.addParameterOf("value").arrayType().of().stringType();

        checkResult(typeBuilder);
    }

    @Test
    public void functionNoArgumentsType() throws IOException
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final FunctionTypeBuilder functionBuild = typeBuilder.functionType();

        // No parameter is added, only a return type, which covers a function with an empty
        // parameter list.
        functionBuild.returnType().stringType();

        checkResult(typeBuilder);
    }

    // region simple types
    @Test
    public void simpleTypes() throws IOException
    {
        // A single object holds one field for each of the fourteen simple kinds, so one
        // checkResult call covers them all.
        final BaseTypeBuilder typeBuilder = getTypeBuilder();
        final ObjectTypeBuilder object = typeBuilder.objectType();

        object.addField().key("stringType").value().stringType();
        object.addField().key("numberType").value().numberType();
        object.addField().key("booleanType").value().booleanType();
        object.addField().key("dateTimeType").value().dateTimeType();
        object.addField().key("dateType").value().dateType();
        object.addField().key("anyType").value().anyType();
        object.addField().key("binaryType").value().binaryType();
        object.addField().key("nullType").value().nullType();
        object.addField().key("localDateTimeType").value().localDateTimeType();
        object.addField().key("localTimeType").value().localTimeType();
        object.addField().key("nothingType").value().nothingType();
        object.addField().key("periodType").value().periodType();
        object.addField().key("regexType").value().regexType();
        object.addField().key("timeZoneType").value().timeZoneType();

        checkResult(typeBuilder);
    }
    // endregion
}
