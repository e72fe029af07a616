/*
 * Tests the global binding type lookups: a static helper that maps Java class names to metadata
 * types, and an instance built from a mocked expression language metadata service. setup makes
 * that service hand out a mocked type loader for any name and format.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import java.util.Optional;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * The silent runner keeps Mockito from failing tests that leave the setup stubs unused, such as
 * the static-helper tests.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class GlobalBindingMetadataTypesTest
{

    @Mock
    private ExpressionLanguageMetadataService expressionLanguageMetadataService;

    @Mock
    private TypeLoader typeLoader;

    @Before
    public void setup()
    {
        Mockito.when(expressionLanguageMetadataService.createTypeLoader(ArgumentMatchers.anyString(), ArgumentMatchers.any(MetadataFormat.class))).thenReturn(typeLoader);

        // typeLoader.load() returns a string type for any name
        MetadataType stringType = BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build();
        Mockito.when(typeLoader.load(ArgumentMatchers.anyString())).thenReturn(Optional.of(stringType));
    }

    @Test
    public void testGetTypeFromJavaClass()
    {
        // The static helper takes only a class name, and both the String and the Integer lookups
        // must return a type.
        MetadataType stringType = GlobalBindingMetadataTypes.getTypeFromJavaClass("java.lang.String");
        Assert.assertNotNull(stringType);

        MetadataType integerType = GlobalBindingMetadataTypes.getTypeFromJavaClass("java.lang.Integer");
        Assert.assertNotNull(integerType);
    }

    @Test
    public void testCreateGlobalBindingMetadataTypes()
    {

        // The constructor receives the mocked service, so any loader it obtains from it is the
        // mock from setup. Each accessor must then return a non-null type.
        GlobalBindingMetadataTypes types = new GlobalBindingMetadataTypes(expressionLanguageMetadataService);

        Assert.assertNotNull(types.correlationIdType());
        Assert.assertNotNull(types.dataTypeType());
        Assert.assertNotNull(types.authenticationType());
        Assert.assertNotNull(types.itemSequenceInfoType());
        Assert.assertNotNull(types.typedValueType());
        Assert.assertNotNull(types.errorType());

    }

    @Test
    public void testStaticHolderClasses()
    {
        // Runtime API class names for data type, authentication and typed value must also resolve
        // to non-null types.
        Assert.assertNotNull(GlobalBindingMetadataTypes.getTypeFromJavaClass("org.mule.runtime.api.metadata.DataType"));
        Assert.assertNotNull(GlobalBindingMetadataTypes.getTypeFromJavaClass("org.mule.runtime.api.security.Authentication"));
        Assert.assertNotNull(GlobalBindingMetadataTypes.getTypeFromJavaClass("org.mule.runtime.api.metadata.TypedValue"));
    }
}
