/*
 * Checks that TypeAssignability.isEqual returns the expected boolean for pairs of metadata types,
 * run once per data row by JUnit's Parameterized runner. data() collects rows from three groups,
 * covering unions, objects and arrays. Each row holds a source builder, a target builder, the
 * expected result and a group label. The constructor turns both builders into MetadataType values
 * before the single test method compares them. The label only feeds the displayed test name.
 */
package org.mule.datasense.impl.model.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BooleanTypeBuilder;
import org.mule.metadata.api.builder.NumberTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.MetadataType;

@RunWith(Parameterized.class)
public class TypeEqualityTest {


  private final MetadataType sourceType;
  private final MetadataType targetType;
  private final boolean expected;
  private final String name;

  /**
   * Parameterized calls this once per row, passing the four row elements in order, so each row's
   * element types must match these parameters. build() runs on both builders even when a row uses
   * the same builder twice.
   */
  public TypeEqualityTest(TypeBuilder sourceType, TypeBuilder targetType, boolean expected, String name) {
    this.sourceType = sourceType.build();
    this.targetType = targetType.build();
    this.expected = expected;
    this.name = name;
  }

  @Test
  public void assignableTest() {
    // The third argument is always null here, so the cases only cover a call with no value
    // supplied for that parameter.
    Assert.assertEquals(expected, TypeAssignability.isEqual(sourceType, targetType, null));
  }

  /**
   * {index} is zero-based, so the fourth union row is shown as "union-equality-test-3".
   */
  @Parameterized.Parameters(name = "{3}-{index}")
  public static Collection<Object[]> data() {
    List<Object[]> parameters = new ArrayList<>();
    // The order of these calls fixes the indices in test names: union rows take 0–6, object rows
    // 7–13 and array rows 14–17.
    parameters.addAll(unionEqualityTests());
    parameters.addAll(objectEqualityTests());
    parameters.addAll(arrayEqualityTests());
    return parameters;
  }

  /**
   * Rows expect member order, nesting and repeats not to matter for equality, while a missing or
   * different member does. For example, {number} against {number, string} is expected false, and
   * {number, string} against {string, number} is expected true.
   */
  private static List<Object[]> unionEqualityTests() {
    String name = "union-equality-test";
    final UnionTypeBuilder sourceUnionTypeBuilder1 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder1.of().numberType();

    final UnionTypeBuilder sourceUnionTypeBuilder2 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder2.of().numberType();
    sourceUnionTypeBuilder2.of().stringType();

    final UnionTypeBuilder sourceUnionTypeBuilder3 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder3.of().stringType();

    // Same members as builder 2 in reverse order, which is used to check that order is ignored.
    final UnionTypeBuilder sourceUnionTypeBuilder4 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder4.of().stringType();
    sourceUnionTypeBuilder4.of().numberType();


    // Builders 51 and 52 are single-member unions that are only used as members of builder 5.
    final UnionTypeBuilder sourceUnionTypeBuilder51 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder51.of().numberType();
    final UnionTypeBuilder sourceUnionTypeBuilder52 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder52.of().stringType();

    // A union whose members are themselves unions, {{number}, {string}}, which is expected to
    // equal the flat {number, string}.
    final UnionTypeBuilder sourceUnionTypeBuilder5 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder5.of(sourceUnionTypeBuilder51);
    sourceUnionTypeBuilder5.of(sourceUnionTypeBuilder52);

    // Each member type appears twice, which is used to check that duplicates are ignored against
    // builder 2.
    final UnionTypeBuilder sourceUnionTypeBuilder6 = TypesHelper.getTypeBuilder().unionType();
    sourceUnionTypeBuilder6.of().numberType();
    sourceUnionTypeBuilder6.of().stringType();
    sourceUnionTypeBuilder6.of().stringType();
    sourceUnionTypeBuilder6.of().numberType();

    return Arrays.asList(new Object[][] {
                                         {sourceUnionTypeBuilder1, sourceUnionTypeBuilder1, true, name},
                                         {sourceUnionTypeBuilder2, sourceUnionTypeBuilder2, true, name},
                                         {sourceUnionTypeBuilder2, sourceUnionTypeBuilder4, true, name},
                                         {sourceUnionTypeBuilder1, sourceUnionTypeBuilder2, false, name},
                                         {sourceUnionTypeBuilder1, sourceUnionTypeBuilder3, false, name},
                                         {sourceUnionTypeBuilder2, sourceUnionTypeBuilder5, true, name},
                                         {sourceUnionTypeBuilder2, sourceUnionTypeBuilder6, true, name}
    });
  }

  /**
   * Rows expect field order not to matter, while a field's key, value type and required flag do.
   * For example, builder 1 against 31 (same fields, reversed) is expected true, but against 32,
   * where only field1 becomes optional, it is expected false.
   */
  private static List<Object[]> objectEqualityTests() {
    String name = "object-equality-test";
    // These value builders are shared by several object builders below, so each field of the same
    // key points to the same builder instance.
    final StringTypeBuilder stringTypeBuilder = TypesHelper.getTypeBuilder().stringType();
    final NumberTypeBuilder numberTypeBuilder = TypesHelper.getTypeBuilder().numberType();
    final BooleanTypeBuilder booleanTypeBuilder = TypesHelper.getTypeBuilder().booleanType();

    final ObjectTypeBuilder objectTypeBuilder0 = TypesHelper.getTypeBuilder().objectType();
    // required() is not called, so this field keeps the builder's default flag; every row pairing
    // builder 0 with another builder also differs in value type or key.
    objectTypeBuilder0.addField().key("field1").value(stringTypeBuilder);

    final ObjectTypeBuilder objectTypeBuilder1 = TypesHelper.getTypeBuilder().objectType();
    objectTypeBuilder1.addField().key("field1").value(stringTypeBuilder).required(true);
    objectTypeBuilder1.addField().key("field2").value(numberTypeBuilder).required(true);

    final ObjectTypeBuilder objectTypeBuilder2 = TypesHelper.getTypeBuilder().objectType();
    objectTypeBuilder2.addField().key("field1").value(booleanTypeBuilder).required(true);

    // Same keys and value types as builder 1, but both fields are optional.
    final ObjectTypeBuilder objectTypeBuilder3 = TypesHelper.getTypeBuilder().objectType();
    objectTypeBuilder3.addField().key("field1").value(stringTypeBuilder).required(false);
    objectTypeBuilder3.addField().key("field2").value(numberTypeBuilder).required(false);

    final ObjectTypeBuilder objectTypeBuilder31 = TypesHelper.getTypeBuilder().objectType();
    objectTypeBuilder31.addField().key("field2").value(numberTypeBuilder).required(true);
    objectTypeBuilder31.addField().key("field1").value(stringTypeBuilder).required(true);

    final ObjectTypeBuilder objectTypeBuilder32 = TypesHelper.getTypeBuilder().objectType();
    objectTypeBuilder32.addField().key("field1").value(stringTypeBuilder).required(false);
    objectTypeBuilder32.addField().key("field2").value(numberTypeBuilder).required(true);

    // Same value type as builder 0's field but under a different key, which is used to check that
    // the key takes part in equality.
    final ObjectTypeBuilder objectTypeBuilder4 = TypesHelper.getTypeBuilder().objectType();
    objectTypeBuilder4.addField().key("field2").value(stringTypeBuilder).required(true);

    return Arrays.asList(new Object[][] {
                                         {objectTypeBuilder0, objectTypeBuilder0, true, name},
                                         {objectTypeBuilder1, objectTypeBuilder1, true, name},
                                         {objectTypeBuilder0, objectTypeBuilder2, false, name},
                                         {objectTypeBuilder1, objectTypeBuilder3, false, name},
                                         {objectTypeBuilder1, objectTypeBuilder31, true, name},
                                         {objectTypeBuilder1, objectTypeBuilder32, false, name},
                                         {objectTypeBuilder0, objectTypeBuilder4, false, name}
    });
  }

  /**
   * Rows expect arrays to compare by item type: number items against string items is expected
   * false. An array of objects is only compared with itself.
   */
  private static List<Object[]> arrayEqualityTests() {

    String name = "array-equality-test";
    final StringTypeBuilder stringTypeBuilder = TypesHelper.getTypeBuilder().stringType();
    final NumberTypeBuilder numberTypeBuilder = TypesHelper.getTypeBuilder().numberType();

    final UnionTypeBuilder unionTypeBuilder0 = TypesHelper.getTypeBuilder().unionType();
    unionTypeBuilder0.of().numberType();

    final ObjectTypeBuilder objectTypeBuilder0 = TypesHelper.getTypeBuilder().objectType();
    objectTypeBuilder0.addField().key("field1").value(stringTypeBuilder).required(true);


    final ArrayTypeBuilder arrayTypeBuilder0 = TypesHelper.getTypeBuilder().arrayType();
    arrayTypeBuilder0.of(numberTypeBuilder);

    final ArrayTypeBuilder arrayTypeBuilder1 = TypesHelper.getTypeBuilder().arrayType();
    arrayTypeBuilder1.of(stringTypeBuilder);

    final ArrayTypeBuilder arrayTypeBuilder21 = TypesHelper.getTypeBuilder().arrayType();
    arrayTypeBuilder21.of(objectTypeBuilder0);

    // Every true row compares a builder with itself, and the single false row pairs number items
    // with string items.
    return Arrays.asList(new Object[][] {
                                         {arrayTypeBuilder0, arrayTypeBuilder0, true, name},
                                         {arrayTypeBuilder0, arrayTypeBuilder1, false, name},
                                         {arrayTypeBuilder1, arrayTypeBuilder1, true, name},
                                         {arrayTypeBuilder21, arrayTypeBuilder21, true, name}
    });
  }
}
