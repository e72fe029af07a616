/*
 * Unit tests for TypeEquivalence.canBeAssignedTo that use Mockito mocks of the metadata type
 * interfaces instead of built types. Every call passes Optional.empty() as the third argument.
 * Each test stubs only the getters its case reads. Any method left unstubbed returns Mockito's
 * default answer. A plain MetadataType mock matches none of the specific subtypes, which is how
 * the tests represent an unsupported kind of type.
 */
package org.mule.datasense.impl.model.types;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.LocalDateTimeType;
import org.mule.metadata.api.model.LocalTimeType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.PeriodType;
import org.mule.metadata.api.model.RegexType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.TimeZoneType;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.metadata.api.model.UnionType;

public class TypeEquivalenceTest {

  @Test
  public void testCanBeAssignedTo_UnionType() {

    // A union source whose members are two plain mocks is expected not to fit a plain expected
    // type. This agrees with the unsupported-type case, where two plain mocks are not assignable.
    UnionType assignmentType = mock(UnionType.class);
    MetadataType expectedType = mock(MetadataType.class);

    MetadataType subType1 = mock(MetadataType.class);
    MetadataType subType2 = mock(MetadataType.class);

    when(assignmentType.getTypes()).thenReturn(Arrays.asList(subType1, subType2));

    assertFalse(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_NothingType() {
    // A Nothing source is expected to fit even a plain mock target that no other source type fits.
    NothingType assignmentType = mock(NothingType.class);
    MetadataType expectedType = mock(MetadataType.class);

    assertTrue(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_ObjectType() {

    // Both objects return the very same field mocks, yet the result is expected false. Each
    // field's key and value getters are left unstubbed, and only isRequired is given values
    // (field1 true, field2 false).
    ObjectType assignmentType = mock(ObjectType.class);
    ObjectType expectedType = mock(ObjectType.class);

    ObjectFieldType field1 = mock(ObjectFieldType.class);
    ObjectFieldType field2 = mock(ObjectFieldType.class);

    when(expectedType.getFields()).thenReturn(Arrays.asList(field1, field2));
    when(assignmentType.getFields()).thenReturn(Arrays.asList(field1, field2));
    when(field1.isRequired()).thenReturn(true);
    when(field2.isRequired()).thenReturn(false);

    assertFalse(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_ObjectKeyType() {
    ObjectKeyType assignmentType = mock(ObjectKeyType.class);
    ObjectKeyType expectedType = mock(ObjectKeyType.class);

    // Two separate QName instances with the same local part and no namespace are equal under
    // QName.equals, which compares namespace URI and local part.
    when(assignmentType.getName()).thenReturn(new QName("test1"));
    when(expectedType.getName()).thenReturn(new QName("test1"));
    assertTrue(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_AllType() {
    // Unstubbed mock pairs of the same leaf interface are all expected to be assignable.
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(NullType.class), mock(NullType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(RegexType.class), mock(RegexType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(BinaryType.class), mock(BinaryType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(PeriodType.class), mock(PeriodType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(TimeZoneType.class), mock(TimeZoneType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(TimeType.class), mock(TimeType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(LocalTimeType.class), mock(LocalTimeType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(LocalDateTimeType.class), mock(LocalDateTimeType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(DateTimeType.class), mock(DateTimeType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(NumberType.class), mock(NumberType.class), Optional.empty()));
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(BooleanType.class), mock(BooleanType.class), Optional.empty()));

    // Function and type-parameter pairs are expected false even when both sides are the same
    // interface.
    assertFalse(TypeEquivalence.canBeAssignedTo(mock(FunctionType.class), mock(FunctionType.class), Optional.empty()));
    assertFalse(TypeEquivalence.canBeAssignedTo(mock(TypeParameterType.class), mock(TypeParameterType.class), Optional.empty()));

    // With getTypes unstubbed, Mockito returns an empty list for a List-returning method, and two
    // empty unions are expected true. This contrasts with the two-member union tests, which are
    // expected false.
    assertTrue(TypeEquivalence.canBeAssignedTo(mock(UnionType.class), mock(UnionType.class), Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_ArrayType() {
    ArrayType assignmentType = mock(ArrayType.class);
    ArrayType expectedType = mock(ArrayType.class);

    // Both arrays return the same plain item mock. Because a plain mock is not assignable to
    // another plain mock, the arrays are expected false as well.
    MetadataType itemType = mock(MetadataType.class);

    when(assignmentType.getType()).thenReturn(itemType);
    when(expectedType.getType()).thenReturn(itemType);
    assertFalse(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_UnionTypeExpected() {
    // A plain source against a union of two plain mocks is expected false, since neither member
    // accepts the plain source.
    MetadataType assignmentType = mock(MetadataType.class);
    UnionType expectedType = mock(UnionType.class);

    MetadataType subType1 = mock(MetadataType.class);
    MetadataType subType2 = mock(MetadataType.class);

    when(expectedType.getTypes()).thenReturn(Arrays.asList(subType1, subType2));

    assertFalse(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_AnyType() {
    // An Any target is expected to accept a source of any kind, here even a plain mock.
    MetadataType assignmentType = mock(MetadataType.class);
    AnyType expectedType = mock(AnyType.class);

    assertTrue(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_StringType() {

    // Only the types of the two mocks are set up here; nothing is stubbed on either side.
    StringType assignmentType = mock(StringType.class);
    StringType expectedType = mock(StringType.class);

    assertTrue(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_NumberType() {

    NumberType assignmentType = mock(NumberType.class);
    NumberType expectedType = mock(NumberType.class);

    assertTrue(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_BooleanType() {

    BooleanType assignmentType = mock(BooleanType.class);
    BooleanType expectedType = mock(BooleanType.class);

    assertTrue(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_DateTimeType() {

    DateTimeType assignmentType = mock(DateTimeType.class);
    DateTimeType expectedType = mock(DateTimeType.class);

    assertTrue(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }

  @Test
  public void testCanBeAssignedTo_UnsupportedType() {
    // Neither mock implements any specific subtype, so this pins the result for a type kind that
    // has no dedicated case: false.
    MetadataType assignmentType = mock(MetadataType.class);
    MetadataType expectedType = mock(MetadataType.class);

    assertFalse(TypeEquivalence.canBeAssignedTo(assignmentType, expectedType, Optional.empty()));
  }
}
