/*
 * Checks TypeAssignability.isAssignable and isEqual against Mockito mocks of metadata types,
 * asserting for each pair whether the source type may be assigned to the target. Simple kinds are
 * compared by kind, arrays by their item types, unions by their member lists, objects by their
 * fields or by Java type-id annotations, and fields and keys by requiredness and QName. Each test
 * stubs only the getters its case needs, and every call passes null as the third argument.
 */
package org.mule.datasense.impl.model.types;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mule.datasense.impl.model.types.TypeAssignability.isAssignable;
import static org.mule.datasense.impl.model.types.TypeAssignability.isEqual;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.UnionType;

/**
 * The Silent runner does not fail a test over stubbings the code under test never reads, so a test
 * may stub getters such as getAttributes or isRequired even when its path does not use them.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class TypeAssignabilityTest {

  @Test
  public void testAnyTypeIsAssignableToAnyType() {
    // Source and target are separate mock instances, so a passing result cannot come from
    // reference identity and must come from the kinds alone.
    AnyType sourceType = mock(AnyType.class);
    AnyType targetType = mock(AnyType.class);
    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testNothingTypeIsAssignableToAnyType() {
    // NothingType to AnyType is the one cross-kind pair here that is expected to succeed;
    // StringType to BooleanType below shows that differing simple kinds otherwise fail.
    NothingType sourceType = mock(NothingType.class);
    AnyType targetType = mock(AnyType.class);
    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testStringTypeIsAssignableToStringType() {
    // With no stubbing, any getters on these mocks return Mockito defaults, so equal kinds must be
    // enough for the check to pass.
    StringType sourceType = mock(StringType.class);
    StringType targetType = mock(StringType.class);
    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testStringTypeIsNotAssignableToBooleanType() {
    StringType sourceType = mock(StringType.class);
    BooleanType targetType = mock(BooleanType.class);
    assertFalse(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testNumberTypeIsAssignableToNumberType() {
    NumberType sourceType = mock(NumberType.class);
    NumberType targetType = mock(NumberType.class);
    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testBooleanTypeIsAssignableToBooleanType() {
    BooleanType sourceType = mock(BooleanType.class);
    BooleanType targetType = mock(BooleanType.class);
    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testDateTimeTypeIsAssignableToDateTimeType() {
    DateTimeType sourceType = mock(DateTimeType.class);
    DateTimeType targetType = mock(DateTimeType.class);
    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testBinaryTypeIsAssignableToBinaryType() {
    BinaryType sourceType = mock(BinaryType.class);
    BinaryType targetType = mock(BinaryType.class);
    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testArrayTypeIsAssignableToCompatibleArrayType() {
    ArrayType sourceType = mock(ArrayType.class);
    ArrayType targetType = mock(ArrayType.class);

    StringType sourceItemType = mock(StringType.class);
    StringType targetItemType = mock(StringType.class);

    // Array assignability is expected to follow the item types: here string to string passes, and
    // the next test shows string to number failing on otherwise identical arrays.
    when(sourceType.getType()).thenReturn(sourceItemType);
    when(targetType.getType()).thenReturn(targetItemType);

    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testArrayTypeIsNotAssignableToIncompatibleArrayType() {
    ArrayType sourceType = mock(ArrayType.class);
    ArrayType targetType = mock(ArrayType.class);

    StringType sourceItemType = mock(StringType.class);
    NumberType targetItemType =mock(NumberType.class);

    when(sourceType.getType()).thenReturn(sourceItemType);
    when(targetType.getType()).thenReturn(targetItemType);

    assertFalse(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testUnionTypeIsAssignableWhenAllTypesAreAssignable() {
    // A union source must fit the target with every member: both members are strings here, so the
    // result is true, while the later test with a number member gives false.
    UnionType sourceType = mock(UnionType.class);
    StringType targetType = mock(StringType.class);

    StringType unionMember1 = mock(StringType.class);
    StringType unionMember2 = mock(StringType.class);

    // Only getTypes is stubbed on the union, so the member list is all the check has to work with.
    when(sourceType.getTypes()).thenReturn(Arrays.asList(new MetadataType[] {unionMember1, unionMember2}));

    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testSourceIsAssignableToUnionTypeTargetWhenCompatibleWithAnyMember() {
    // A union target needs only one member that accepts the source: the number member fails, the
    // string member matches, and the result is true.
    StringType sourceType = mock(StringType.class);
    UnionType targetType = mock(UnionType.class);

    NumberType unionMember1 = mock(NumberType.class);
    StringType unionMember2 = mock(StringType.class);

    when(targetType.getTypes()).thenReturn(Arrays.asList(new MetadataType[] {unionMember1, unionMember2}));

    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testObjectTypeFieldRequirementChecks() {
    ObjectType sourceType = mock(ObjectType.class);
    ObjectType targetType = mock(ObjectType.class);

    ObjectFieldType sourceField = mock(ObjectFieldType.class);
    ObjectFieldType targetField = mock(ObjectFieldType.class);

    ObjectKeyType sourceKey = mock(ObjectKeyType.class);
    ObjectKeyType targetKey = mock(ObjectKeyType.class);

    StringType sourceValue = mock(StringType.class);
    StringType targetValue = mock(StringType.class);

    // Both keys return the same QName instance here, whereas the field test further down uses
    // equal but distinct instances.
    QName fieldName = new QName("field");

    when(sourceKey.getName()).thenReturn(fieldName);
    when(targetKey.getName()).thenReturn(fieldName);

    // Empty attribute lists on both keys keep attributes from affecting the key comparison.
    when(sourceKey.getAttributes()).thenReturn(Collections.emptyList());
    when(targetKey.getAttributes()).thenReturn(Collections.emptyList());

    when(sourceField.getKey()).thenReturn(sourceKey);
    when(targetField.getKey()).thenReturn(targetKey);

    when(sourceField.getValue()).thenReturn(sourceValue);
    when(targetField.getValue()).thenReturn(targetValue);

    // Both sides are required so the field pair cannot fail on requiredness, leaving only the key
    // name and the string value to decide.
    when(targetField.isRequired()).thenReturn(true);
    when(sourceField.isRequired()).thenReturn(true);

    Collection<ObjectFieldType> sourceFields = Collections.singleton(sourceField);
    Collection<ObjectFieldType> targetFields = Collections.singleton(targetField);

    when(sourceType.getFields()).thenReturn(sourceFields);
    when(targetType.getFields()).thenReturn(targetFields);

    // Both objects report the JAVA format with no type id, and with matching fields on each side
    // the expected result is true.
    when(sourceType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);
    when(targetType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);

    when(sourceType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.empty());
    when(targetType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.empty());

    assertTrue(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testIsEqualReturnsTrueWhenTypesAreAssignableInBothDirections() {
    StringType sourceType = mock(StringType.class);
    StringType targetType = mock(StringType.class);

    // Two string mocks are expected to be equal, while the next test expects a string and a number
    // not to be.
    assertTrue(isEqual(sourceType, targetType, null));
  }

  @Test
  public void testIsEqualReturnsFalseWhenTypesAreNotAssignableInBothDirections() {
    StringType sourceType = mock(StringType.class);
    NumberType targetType = mock(NumberType.class);

    assertFalse(isEqual(sourceType, targetType, null));
  }

  @Test
  public void testObjectTypeWithTypeIdAnnotation() {
    ObjectType sourceType = mock(ObjectType.class);
    ObjectType targetType = mock(ObjectType.class);

    TypeIdAnnotation sourceTypeIdAnnotation = mock(TypeIdAnnotation.class);
    TypeIdAnnotation targetTypeIdAnnotation = mock(TypeIdAnnotation.class);

    // Both objects use the JAVA format and carry a type id, so these cases are decided by the Java
    // classes the ids name, not by fields, which stay unstubbed.
    when(sourceType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);
    when(targetType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);

    when(sourceType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.of(sourceTypeIdAnnotation));
    when(targetType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.of(targetTypeIdAnnotation));

    // The ids are fully qualified Java class names; String to Object is expected to pass, matching
    // Object.class.isAssignableFrom(String.class).
    when(sourceTypeIdAnnotation.getValue()).thenReturn(String.class.getName());
    when(targetTypeIdAnnotation.getValue()).thenReturn(Object.class.getName());

    // Testing if String is assignable to Object
    assertTrue("Object should be assignable from String", isAssignable(sourceType, targetType, null));

    // Testing if Object is assignable to String
    when(sourceTypeIdAnnotation.getValue()).thenReturn(Object.class.getName());
    // Re-stubbing the same annotation mocks swaps the two ids, and Object to String is expected to
    // fail, in the same way String.class.isAssignableFrom(Object.class) is false.
    when(targetTypeIdAnnotation.getValue()).thenReturn(String.class.getName());
    assertFalse("String should not be assignable from Object", isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testObjectTypeWithTypeIdAnnotationClassNotFound() {
    ObjectType sourceType = mock(ObjectType.class);
    ObjectType targetType = mock(ObjectType.class);

    TypeIdAnnotation sourceTypeIdAnnotation = mock(TypeIdAnnotation.class);
    TypeIdAnnotation targetTypeIdAnnotation = mock(TypeIdAnnotation.class);

    when(sourceType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);
    when(targetType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);

    when(sourceType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.of(sourceTypeIdAnnotation));
    when(targetType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.of(targetTypeIdAnnotation));

    // Neither name resolves to a loadable class, and the expected outcome is a plain false rather
    // than a thrown exception.
    when(sourceTypeIdAnnotation.getValue()).thenReturn("NonExistentSourceClass");
    when(targetTypeIdAnnotation.getValue()).thenReturn("NonExistentTargetClass");

    assertFalse(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testObjectTypeWithSourceTypeIdAnnotationMissing() {
    ObjectType sourceType = mock(ObjectType.class);
    ObjectType targetType = mock(ObjectType.class);

    TypeIdAnnotation targetTypeIdAnnotation = mock(TypeIdAnnotation.class);

    when(sourceType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);
    when(targetType.getMetadataFormat()).thenReturn(MetadataFormat.JAVA);

    // Only the target carries a type id; with the source's missing, the pair is expected to be
    // rejected.
    when(sourceType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.empty());
    when(targetType.getAnnotation(TypeIdAnnotation.class)).thenReturn(Optional.of(targetTypeIdAnnotation));

    assertFalse(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testObjectFieldTypeAssignability() {
    ObjectFieldType sourceField = mock(ObjectFieldType.class);
    ObjectFieldType targetField = mock(ObjectFieldType.class);

    ObjectKeyType sourceKey = mock(ObjectKeyType.class);
    ObjectKeyType targetKey = mock(ObjectKeyType.class);

    StringType sourceValue = mock(StringType.class);
    StringType targetValue = mock(StringType.class);

    // The two QName objects are distinct but equal, so the key match has to rest on QName equality
    // rather than identity.
    when(sourceKey.getName()).thenReturn(new QName("field"));
    when(targetKey.getName()).thenReturn(new QName("field"));

    when(sourceKey.getAttributes()).thenReturn(Collections.emptyList());
    when(targetKey.getAttributes()).thenReturn(Collections.emptyList());

    when(sourceField.getKey()).thenReturn(sourceKey);
    when(targetField.getKey()).thenReturn(targetKey);

    when(sourceField.getValue()).thenReturn(sourceValue);
    when(targetField.getValue()).thenReturn(targetValue);

    when(sourceField.isRequired()).thenReturn(true);
    when(targetField.isRequired()).thenReturn(true);

    // Required to required passes, with matching names and string values.
    assertTrue(isAssignable(sourceField, targetField, null));

    // Test with sourceField required and targetField not required
    when(sourceField.isRequired()).thenReturn(true);
    // A required source may fill an optional target, since the target never lacks a value it
    // needs.
    when(targetField.isRequired()).thenReturn(false);
    assertTrue(isAssignable(sourceField, targetField, null));

    // Test with sourceField not required and targetField required
    when(sourceField.isRequired()).thenReturn(false);
    // An optional source cannot fill a required target, because the source may supply no value
    // where one is demanded.
    when(targetField.isRequired()).thenReturn(true);
    assertFalse(isAssignable(sourceField, targetField, null));
  }

  @Test
  public void testObjectKeyTypeWithDifferentNames() {
    ObjectKeyType sourceKey = mock(ObjectKeyType.class);
    ObjectKeyType targetKey = mock(ObjectKeyType.class);

    // Keys with differing local names are expected to be unassignable even though both have no
    // attributes.
    when(sourceKey.getName()).thenReturn(new QName("sourceField"));
    when(targetKey.getName()).thenReturn(new QName("targetField"));

    when(sourceKey.getAttributes()).thenReturn(Collections.emptyList());
    when(targetKey.getAttributes()).thenReturn(Collections.emptyList());

    assertFalse(isAssignable(sourceKey, targetKey, null));
  }

  @Test
  public void testObjectKeyTypeWithSameNames() {
    ObjectKeyType sourceKey = mock(ObjectKeyType.class);
    ObjectKeyType targetKey = mock(ObjectKeyType.class);

    // Same local name and no attributes on either key is the case expected to match.
    when(sourceKey.getName()).thenReturn(new QName("sameField"));
    when(targetKey.getName()).thenReturn(new QName("sameField"));

    when(sourceKey.getAttributes()).thenReturn(Collections.emptyList());
    when(targetKey.getAttributes()).thenReturn(Collections.emptyList());

    assertTrue(isAssignable(sourceKey, targetKey, null));
  }

  @Test
  public void testUnionTargetTypeWithIncompatibleTypes() {
    StringType sourceType = mock(StringType.class);
    UnionType targetType = mock(UnionType.class);

    // No member accepts a string, since neither number nor boolean matches, so the union target
    // rejects it.
    NumberType unionMember1 = mock(NumberType.class);
    BooleanType unionMember2 = mock(BooleanType.class);

    when(targetType.getTypes()).thenReturn(Arrays.asList(new MetadataType[] {unionMember1, unionMember2}));

    assertFalse(isAssignable(sourceType, targetType, null));
  }

  @Test
  public void testUnionSourceTypeWithNotAllTypesAssignable() {
    UnionType sourceType = mock(UnionType.class);
    StringType targetType = mock(StringType.class);

    // One member, the number, fails against the string target, and that single failure makes the
    // whole union source unassignable.
    StringType unionMember1 = mock(StringType.class);
    NumberType unionMember2 = mock(NumberType.class);

    when(sourceType.getTypes()).thenReturn(Arrays.asList(new MetadataType[] {unionMember1, unionMember2}));

    assertFalse(isAssignable(sourceType, targetType, null));
  }

}
