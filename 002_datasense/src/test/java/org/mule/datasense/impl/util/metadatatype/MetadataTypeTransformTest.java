/*
 * Exercises MetadataTypeTransform in three ways. An anonymous subclass overrides the
 * type-parameter hook to replace T with a concrete type. A sweep feeds Mockito mocks of many
 * Default*Type classes through transform and checks that each result is non-null. A reflective
 * call reaches the non-public visitAttributeKey. The substitution test shows that transform walks
 * into a function's parameters and return type and puts whatever the hook returns in place of each
 * type parameter.
 */
package org.mule.datasense.impl.util.metadatatype;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.datasense.impl.model.types.MetadataTypeTransform;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.FunctionTypeBuilder;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultAttributeFieldType;
import org.mule.metadata.api.model.impl.DefaultAttributeKeyType;
import org.mule.metadata.api.model.impl.DefaultBinaryType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;
import org.mule.metadata.api.model.impl.DefaultDateTimeType;
import org.mule.metadata.api.model.impl.DefaultDateType;
import org.mule.metadata.api.model.impl.DefaultFunctionType;
import org.mule.metadata.api.model.impl.DefaultIntersectionType;
import org.mule.metadata.api.model.impl.DefaultLocalDateTimeType;
import org.mule.metadata.api.model.impl.DefaultLocalTimeType;
import org.mule.metadata.api.model.impl.DefaultNothingType;
import org.mule.metadata.api.model.impl.DefaultNullType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.api.model.impl.DefaultPeriodType;
import org.mule.metadata.api.model.impl.DefaultRegexType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.api.model.impl.DefaultTimeType;
import org.mule.metadata.api.model.impl.DefaultTimeZoneType;
import org.mule.metadata.api.model.impl.DefaultTupleType;
import org.mule.metadata.api.model.impl.DefaultTypeParameterType;
import org.mule.metadata.api.model.impl.DefaultUnionType;
import org.mule.metadata.api.model.impl.DefaultVoidType;

public class MetadataTypeTransformTest
{
    private BaseTypeBuilder getTypeBuilder()
    {
        return BaseTypeBuilder.create(MetadataFormat.JAVA);
    }

    @Test
    public void test()
    {
        final BaseTypeBuilder typeBuilder = getTypeBuilder();

        // Maps a type-parameter name to its replacement, here T to Number. The Number type is
        // built from the same outer builder that functionType() is later called on.
        final Map<String, MetadataType> substitutions = new HashMap<>();
        substitutions.put("T", typeBuilder.numberType().build());

        final FunctionTypeBuilder functionBuild = typeBuilder.functionType();

        final BaseTypeBuilder parameterTypeBuilder = getTypeBuilder();
        // The parameter value is an array whose element type is the unresolved parameter T, a
        // nested occurrence that substitution has to reach.
        parameterTypeBuilder.arrayType().of().typeParameter("T");
        functionBuild.addParameterOf("value", parameterTypeBuilder.build());

        final BaseTypeBuilder returnTypeBuilder = getTypeBuilder();
        // The return type is T itself, a top-level occurrence, so the test needs both positions to
        // be replaced.
        returnTypeBuilder.typeParameter("T");
        functionBuild.returnType(returnTypeBuilder.build());

        // The function type is built from functionBuild directly, not from typeBuilder.
        FunctionType functionType = functionBuild.build();

        MetadataTypeTransform substitutionTransform = new MetadataTypeTransform()
        {
            // Only the name reaches this hook; the format and annotations are ignored. A name that
            // is missing from the map gets null back from HashMap.get.
            @Override
            protected MetadataType transformDefaultTypeParameterType(String name, MetadataFormat metadataFormat,
                                                                     Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions)
            {
                return substitutions.get(name);
            }
        };

        MetadataType transformedFunctionType = substitutionTransform.transform(functionType);

        // After substitution the array of T reads [Number] and the return T reads Number, both
        // rendered in the writer's Java-format function syntax.
        Assert.assertThat(transformedFunctionType, new MetadataTypeMatcher.IsAs("%type _:Java = (value:[Number]) -> Number"));
    }

    @Test
    public void testTransform()
    {
        MetadataTypeTransform metadataTypeTransform = new MetadataTypeTransform();

        // Mockito mocks answer unstubbed calls with defaults such as null, zero, false or empty
        // collections. Each line therefore checks that transform still returns some object when
        // given an almost empty type of that kind.
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultTypeParameterType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultAnyType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultArrayType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultBinaryType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultBooleanType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultDateTimeType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultDateType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultNullType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultVoidType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultNumberType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultObjectType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultStringType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultTimeType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultTupleType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultUnionType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultIntersectionType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultObjectKeyType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultAttributeKeyType.class)));
        // For attribute-field and object-field types, either a non-null result or any thrown
        // Exception passes. A null result still fails, because assertNotNull throws
        // AssertionError, an Error that this catch does not trap.
        try
        {
            Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultAttributeFieldType.class)));
        }
        catch (Exception e)
        {
            Assert.assertNotNull(e);
        }
        // Same pattern as above: for object-field types a non-null result or a thrown Exception
        // both pass, and a null result still fails.
        try
        {
            Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultObjectFieldType.class)));
        }
        catch (Exception e)
        {
            Assert.assertNotNull(e);
        }
        // After the two tolerant cases, the remaining kinds must once again return non-null
        // without throwing.
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultNothingType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultFunctionType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultLocalDateTimeType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultLocalTimeType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultPeriodType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultRegexType.class)));
        Assert.assertNotNull(metadataTypeTransform.transform(Mockito.mock(DefaultTimeZoneType.class)));

    }

    @Test
    public void testVisitAttributeKey() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        MetadataTypeTransform metadataTypeTransform = new MetadataTypeTransform();
        // visitAttributeKey is found by its exact parameter type, DefaultAttributeKeyType, and
        // made accessible. Renaming the method or changing its signature makes this test fail with
        // NoSuchMethodException.
        Method method = MetadataTypeTransform.class.getDeclaredMethod("visitAttributeKey", DefaultAttributeKeyType.class);
        method.setAccessible(true);
        DefaultAttributeKeyType arg = Mockito.mock(DefaultAttributeKeyType.class);
        // Method.invoke wraps any exception thrown inside visitAttributeKey in an
        // InvocationTargetException, which the test declares, so such an exception fails the test.
        Assert.assertNotNull(method.invoke(metadataTypeTransform, arg));

    }

}
