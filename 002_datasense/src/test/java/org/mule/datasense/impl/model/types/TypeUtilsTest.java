/*
 * Unit tests for TypeUtils: null removal from union metadata types, event-type combination
 * (override, minus, annotate, intersection), type unification, substitution, assignability, and
 * the private enrichWithLocation helper. The union tests build real types through getTypeBuilder
 * and check the shape of the result. The other tests mostly pass Mockito mocks and only assert a
 * non-null result or an expected boolean, so they exercise call paths more than exact values. Each
 * mocked stream is a fresh Stream instance stubbed once, so it can be read only one time per test.
 */
package org.mule.datasense.impl.model.types;

import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mule.datasense.impl.model.types.TypesHelper.getTypeBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.Test;
import org.mockito.Mockito;
import org.mule.datasense.impl.util.matchers.MetadataTypeMatcher;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.impl.DefaultTypeParameterType;
import org.mule.metadata.message.api.LocationAnnotation;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

public class TypeUtilsTest {

    @Test
    public void nullsSimplificationOnNonUnionTypeReturnsSameType() {
        // A non-union type has no members to filter, so the simplification is expected to hand
        // back an equal type.
        BinaryType metadataType = getTypeBuilder().binaryType()
                .build();

        assertEquals(TypeUtils.removeNullsFromUnionMetadataType(metadataType), metadataType);
    }

    @Test
    public void nullsSimplificationOnUnionTypeOfNullTypesReturnsNullType() {
        // A union of two null members collapses to a single NullType rather than an empty union.
        UnionTypeBuilder unionTypeBuilder = getTypeBuilder().unionType();
        unionTypeBuilder.of(getTypeBuilder().nullType());
        unionTypeBuilder.of(getTypeBuilder().nullType());
        assertThat(TypeUtils.removeNullsFromUnionMetadataType(unionTypeBuilder.build()), instanceOf(NullType.class));
    }

    @Test
    public void nullsSimplificationOnUnionTypeContainingAtMostOneNonNullTypeReturnsThatNonNullType() {
        // One binary member plus two nulls: dropping the nulls leaves one member, so the result is
        // the bare BinaryType, not a one-member union.
        UnionTypeBuilder unionTypeBuilder = getTypeBuilder().unionType();
        unionTypeBuilder.of(getTypeBuilder().binaryType());
        unionTypeBuilder.of(getTypeBuilder().nullType());
        unionTypeBuilder.of(getTypeBuilder().nullType());
        assertThat(TypeUtils.removeNullsFromUnionMetadataType(unionTypeBuilder.build()), instanceOf(BinaryType.class));
    }

    @Test
    public void nullsSimplificationOnUnionTypeContainingMoreThanOneNonNullTypeReturnsUnionOfNonNullTypes() {
        UnionTypeBuilder unionTypeBuilder = getTypeBuilder().unionType();
        unionTypeBuilder.of(getTypeBuilder().binaryType());
        unionTypeBuilder.of(getTypeBuilder().numberType());
        unionTypeBuilder.of(getTypeBuilder().nullType());
        unionTypeBuilder.of(getTypeBuilder().nullType());
        // With two non-null members left, the result stays a union; the matcher takes a type
        // expression in which Binary and Number are the union members.
        assertThat(TypeUtils.removeNullsFromUnionMetadataType(unionTypeBuilder.build())
                , new MetadataTypeMatcher.IsAs("%type _:Java = Binary | Number"));
    }

    @Test
    public void testOverride() {
        // Only eventType2 has getVarDecls stubbed; eventType1 is left unstubbed, so it gets
        // Mockito's default answers.
        EventType eventType1 = mock(EventType.class);
        EventType eventType2 = mock(EventType.class);

        VarDecl varDecl = mock(VarDecl.class);
        List<VarDecl> list = Arrays.asList(varDecl);
        // The stub returns a single-element stream, so the stubbed call can be read once per test.
        when(eventType2.getVarDecls()).thenReturn(list.stream());

        EventType result = TypeUtils.override(eventType1, eventType2);
        assertNotNull(result);
    }

    @Test
    public void testMinus() {
        EventType eventType1 = mock(EventType.class);
        EventType eventType2 = mock(EventType.class);

        VarDecl varDecl = mock(VarDecl.class);
        List<VarDecl> list = Arrays.asList(varDecl);
        // The stubbing matches testOverride, so minus is driven through the same
        // single-declaration input.
        when(eventType2.getVarDecls()).thenReturn(list.stream());

        EventType result = TypeUtils.minus(eventType1, eventType2);
        assertNotNull(result);
    }

    @Test
    public void testUnifyTypes() {
        // Two unrelated SimpleType mocks; the test only checks that unification yields some
        // non-null result.
        SimpleType type1 = mock(SimpleType.class);
        SimpleType type2 = mock(SimpleType.class);
        Object result = TypeUtils.unifyTypes(type1, type2);
        assertNotNull(result);
    }

    @Test
    public void testSubstitute() {
        DefaultTypeParameterType type1 = mock(DefaultTypeParameterType.class);

        Map<String, MetadataType> map = new HashMap<>();
        MetadataType metadataType = mock(MetadataType.class);
        // The substitution map holds one entry, keyed "string", that maps to a mocked type.
        map.put("string", metadataType);

        MetadataType result = TypeUtils.substitute(type1, map);
        assertNotNull(result);
    }

    @Test
    public void testIsAssignable() {
        MetadataType metadataType1 = mock(MetadataType.class);

        MetadataType metadataType2 = mock(MetadataType.class);
        // For two distinct plain mocks, the expected answer is that the second is not assignable
        // to the first.
        boolean result = TypeUtils.isAssignable(metadataType1, metadataType2);
        assertFalse(result);
    }

    @Test
    public void testEnrichWithLocation() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        VarDecl varDecl = mock(VarDecl.class);

        LocationAnnotation locationAnnotation = mock(LocationAnnotation.class);

        // The consumer only reads getLocation from the annotation it receives, so the test has no
        // effect to observe beyond the call completing.
        Consumer<LocationAnnotation> consumer = (LocationAnnotation a) -> {
            a.getLocation();
        };
        VarDeclMetadata metadata = mock(VarDeclMetadata.class);
        // Both Optional lookups, the declaration's metadata and the metadata's component location,
        // are stubbed as present.
        Mockito.when(varDecl.getMetadata()).thenReturn(java.util.Optional.of(metadata));
        Mockito.when(metadata.getComponentLocation()).thenReturn(
                java.util.Optional.of(mock(ComponentLocation.class))
        );

        // enrichWithLocation is private, so it is invoked reflectively
        java.lang.reflect.Method method = TypeUtils.class.getDeclaredMethod("enrichWithLocation", VarDecl.class, Consumer.class);
        // Without this, invoke on a private method throws IllegalAccessException.
        method.setAccessible(true);
        // The null target works only because the method is static; any exception it throws comes
        // back wrapped in InvocationTargetException and fails the test.
        method.invoke(null, varDecl, consumer);

        // varDecl is never null here, so the test passes as long as the reflective call completes
        // without throwing.
        assertNotNull(varDecl);
    }

    @Test
    public void testAnnotate() {
        EventType eventType = mock(EventType.class);
        VarDeclMetadata varDeclMetadata = mock(VarDeclMetadata.class);

        EventType result = TypeUtils.annotate(eventType, varDeclMetadata);
        assertNotNull(result);
    }

    @Test
    public void testIntersectionEmptyList() {
        // The list is a mock with no stubbing, so each of its methods returns Mockito's default
        // value.
        List<EventType> list = mock(List.class);
        ExpressionLanguageMetadataService service = mock(ExpressionLanguageMetadataService.class);

        EventTypeDirect result = TypeUtils.intersection(list, service);
        assertNotNull(result);
    }

    @Test
    public void testIntersection() {
        EventType eventType = mock(EventType.class);
        EventType eventType2 = mock(EventType.class);


        VarDecl varDecl = mock(VarDecl.class);
        VarDecl varDecl2 = mock(VarDecl.class);

        // Both declarations share the name "test", so the same variable appears in both event
        // types.
        when(varDecl.getName()).thenReturn("test");
        when(varDecl2.getName()).thenReturn("test");


        List<EventType> list = Arrays.asList(eventType, eventType2);


        // Each event type yields a fresh one-element stream, read once by intersection.
        when(eventType.getVarDecls()).thenReturn(Stream.of(varDecl));
        when(eventType2.getVarDecls()).thenReturn(Stream.of(varDecl2));

        when(varDecl.getType()).thenReturn(mock(SimpleType.class));
        when(varDecl2.getType()).thenReturn(mock(SimpleType.class));

        ExpressionLanguageMetadataService service = mock(ExpressionLanguageMetadataService.class);

        // intersect is stubbed for any argument, so whatever types reach the service, a mocked
        // MetadataType comes back.
        when(service.intersect(any())).thenReturn(mock(MetadataType.class));


        EventTypeDirect result = TypeUtils.intersection(list, service);

        assertNotNull(result);
    }

}
