/*
 * Checks TypeAssignability.isAssignable against a table of expected outcomes, with one JUnit run
 * per row. Each private static method builds a group of type builders and returns rows of source
 * builder, target builder, expected result and group label. data() joins the groups in a fixed
 * order. JUnit passes each row to the constructor, which builds both builders into metadata types;
 * assignableTest then compares the call's result with the expected flag. Builders are shared by
 * rows within a group, so one builder may be built for several test instances.
 */
package org.mule.datasense.impl.model.types;

import static org.junit.Assert.assertEquals;
import static org.mule.datasense.impl.model.types.TypesHelper.getTypeBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.mule.metadata.api.builder.AnyTypeBuilder;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BinaryTypeBuilder;
import org.mule.metadata.api.builder.BooleanTypeBuilder;
import org.mule.metadata.api.builder.DateTimeBuilder;
import org.mule.metadata.api.builder.LocalDateTimeTypeBuilder;
import org.mule.metadata.api.builder.LocalTimeTypeBuilder;
import org.mule.metadata.api.builder.NumberTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.PeriodTypeBuilder;
import org.mule.metadata.api.builder.RegexTypeBuilder;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.builder.TimeTypeBuilder;
import org.mule.metadata.api.builder.TimeZoneTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.MetadataType;

/**
 * The Parameterized runner creates one instance for each row returned by data() and runs
 * assignableTest on that instance.
 */
@RunWith(Parameterized.class)
public class TypeAssignableTest {

    /**
     * The built type passed as the first argument to isAssignable.
     */
    private final MetadataType sourceType;
    /**
     * The built type passed as the second argument, the type the source is checked against.
     */
    private final MetadataType targetType;
    /**
     * The result this row expects from isAssignable.
     */
    private final boolean expected;
    private final String name;

    /**
     * Parameters must follow the row layout {source, target, expected, name}. JUnit binds row
     * elements by position, and both builders share the TypeBuilder type, so swapping them in a
     * row compiles and runs, but it silently reverses the direction being checked.
     */
    public TypeAssignableTest(TypeBuilder sourceType, TypeBuilder targetType, boolean expected, String name) {
        // Building happens here, once per test instance, so a builder that appears in several rows
        // is built again for each of those rows.
        this.sourceType = sourceType.build();
        this.targetType = targetType.build();
        this.expected = expected;
        this.name = name;
    }

    @Test
    public void assignableTest() {
        // The third argument is null in every row, and the assertion checks only the boolean
        // outcome.
        assertEquals(expected, TypeAssignability.isAssignable(sourceType, targetType, null));
    }

    /**
     * Rows with the nothing type as the source. It is expected to be assignable to the nothing
     * type, to an object type and to an array of strings.
     */
    private static List<Object[]> nothingIsAssignableToAnything() {
        final String name = "nothingIsAssignableToAnything";
        final ArrayTypeBuilder arrayTypeBuilder0 = getTypeBuilder().arrayType();
        // of() returns a builder for the item type, and calling stringType on it makes the array's
        // items strings.
        arrayTypeBuilder0.of().stringType();
        return Arrays.asList(new Object[][]{
                {getTypeBuilder().nothingType(), getTypeBuilder().nothingType(), true, name},
                {getTypeBuilder().nothingType(), getTypeBuilder().objectType(), true, name},
                {getTypeBuilder().nothingType(), arrayTypeBuilder0, true, name}
        });
    }

    /**
     * Rows where the source is a union. A row expects true only when every member of the source
     * union is assignable to the target. Member order is expected not to matter: builder2 (number,
     * string) against builder4 (string, number) is true.
     */
    private static List<Object[]> unionIsAssignableIfAllUnionTypesAreAssignable() {
        final String name = "unionIsAssignableIfAllUnionTypesAreAssignable";

        final UnionTypeBuilder sourceUnionTypeBuilder1 = getTypeBuilder().unionType();
        sourceUnionTypeBuilder1.of().numberType();

        final UnionTypeBuilder sourceUnionTypeBuilder2 = getTypeBuilder().unionType();
        sourceUnionTypeBuilder2.of().numberType();
        sourceUnionTypeBuilder2.of().stringType();

        final UnionTypeBuilder sourceUnionTypeBuilder3 = getTypeBuilder().unionType();
        sourceUnionTypeBuilder3.of().stringType();

        final UnionTypeBuilder sourceUnionTypeBuilder4 = getTypeBuilder().unionType();
        sourceUnionTypeBuilder4.of().stringType();
        sourceUnionTypeBuilder4.of().numberType();

        // Has the same single string member as builder3, but it is used only as a source, against
        // a plain string target.
        final UnionTypeBuilder sourceUnionTypeBuilder5 = getTypeBuilder().unionType();
        sourceUnionTypeBuilder5.of().stringType();

        // Traced: {number} to {string} is false because number matches no target member. {number,
        // string} to {string} is false because the number member fails, even though string
        // matches.
        return Arrays.asList(new Object[][]{
                {sourceUnionTypeBuilder1, sourceUnionTypeBuilder1, true, name},
                {sourceUnionTypeBuilder1, sourceUnionTypeBuilder2, true, name},
                {sourceUnionTypeBuilder2, sourceUnionTypeBuilder4, true, name},
                {sourceUnionTypeBuilder5, getTypeBuilder().stringType(), true, name},
                {sourceUnionTypeBuilder1, sourceUnionTypeBuilder3, false, name},
                {sourceUnionTypeBuilder2, sourceUnionTypeBuilder3, false, name}
        });
    }

    /**
     * Rows where the target is a union. A plain source is expected to be assignable when it fits
     * at least one member of the target union.
     */
    private static List<Object[]> assignableToUnionMeansAssignableToAnyOfItsConstituentTypes() {
        final String name = "assignableToUnionMeansAssignableToAnyOfItsConstituentTypes";

        final StringTypeBuilder stringTypeBuilder = getTypeBuilder().stringType();
        final NumberTypeBuilder numberTypeBuilder = getTypeBuilder().numberType();
        final BooleanTypeBuilder booleanTypeBuilder = getTypeBuilder().booleanType();

        final UnionTypeBuilder unionTypeBuilder0 = getTypeBuilder().unionType();
        unionTypeBuilder0.of().numberType();

        final UnionTypeBuilder unionTypeBuilder1 = getTypeBuilder().unionType();
        unionTypeBuilder1.of().numberType();
        unionTypeBuilder1.of().stringType();

        // A union whose members are themselves unions, {string} and {number}. The rows expect it
        // to accept string, number and the flat union {number, string}, so the expected results
        // treat it like a flat union of string and number.
        final UnionTypeBuilder unionTypeBuilder2 = getTypeBuilder().unionType();
        // of().unionType() returns the nested union's own builder, which is filled separately
        // through its own of() calls.
        final UnionTypeBuilder unionTypeBuilder21 = unionTypeBuilder2.of().unionType();
        unionTypeBuilder21.of().stringType();
        final UnionTypeBuilder unionTypeBuilder22 = unionTypeBuilder2.of().unionType();
        unionTypeBuilder22.of().numberType();

        final UnionTypeBuilder unionTypeBuilder3 = getTypeBuilder().unionType();
        unionTypeBuilder3.of().numberType();
        unionTypeBuilder3.of().stringType();

        // Traced: string against {number} is false because it matches no member. Boolean against
        // {number, string} is false for the same reason. Number against either union is true
        // because it matches a member.
        return Arrays.asList(new Object[][]{
                {numberTypeBuilder, unionTypeBuilder0, true, name},
                {stringTypeBuilder, unionTypeBuilder0, false, name},
                {stringTypeBuilder, unionTypeBuilder1, true, name},
                {numberTypeBuilder, unionTypeBuilder1, true, name},
                {booleanTypeBuilder, unionTypeBuilder1, false, name},
                {stringTypeBuilder, unionTypeBuilder2, true, name},
                {numberTypeBuilder, unionTypeBuilder2, true, name},
                {unionTypeBuilder3, unionTypeBuilder2, true, name},
        });
    }

    /**
     * Rows that compare object types by their fields. objectTypeBuilder0 is the source in every
     * row: it has one field1 of type string, and its required flag is never set.
     */
    private static List<Object[]> objectIsAssignableToObjectIfAllRequiredTargetFieldsAreAssigned() {

        final String name = "objectIsAssignableToObjectIfAllRequiredTargetFieldsAreAssigned";

        final StringTypeBuilder stringTypeBuilder = getTypeBuilder().stringType();
        final NumberTypeBuilder numberTypeBuilder = getTypeBuilder().numberType();
        final BooleanTypeBuilder booleanTypeBuilder = getTypeBuilder().booleanType();

        final ObjectTypeBuilder objectTypeBuilder0 = getTypeBuilder().objectType();
        objectTypeBuilder0.addField().key("field1").value(stringTypeBuilder);

        final ObjectTypeBuilder objectTypeBuilder1 = getTypeBuilder().objectType();
        objectTypeBuilder1.addField().key("field1").value(stringTypeBuilder).required(true);
        objectTypeBuilder1.addField().key("field2").value(numberTypeBuilder).required(true);

        final ObjectTypeBuilder objectTypeBuilder2 = getTypeBuilder().objectType();
        objectTypeBuilder2.addField().key("field1").value(booleanTypeBuilder).required(true);

        // field1 has no required flag and field2 is required. builder31 below differs only in that
        // field2 is explicitly marked optional.
        final ObjectTypeBuilder objectTypeBuilder3 = getTypeBuilder().objectType();
        objectTypeBuilder3.addField().key("field1").value(stringTypeBuilder);
        objectTypeBuilder3.addField().key("field2").value(numberTypeBuilder).required(true);

        final ObjectTypeBuilder objectTypeBuilder31 = getTypeBuilder().objectType();
        objectTypeBuilder31.addField().key("field1").value(stringTypeBuilder);
        objectTypeBuilder31.addField().key("field2").value(numberTypeBuilder).required(false);

        final ObjectTypeBuilder objectTypeBuilder4 = getTypeBuilder().objectType();
        objectTypeBuilder4.addField().key("field2").value(stringTypeBuilder).required(true);

        // Traced: against builder3 the source lacks the required field2, so the result is false.
        // Against builder31 the same field2 is optional, so it is true. Against builder2, field1
        // exists but the target wants boolean while the source has string. Against builder4, the
        // required field2 is absent.
        return Arrays.asList(new Object[][]{
                {objectTypeBuilder0, objectTypeBuilder0, true, name},
                {objectTypeBuilder0, objectTypeBuilder1, false, name},
                {objectTypeBuilder0, objectTypeBuilder2, false, name},
                {objectTypeBuilder0, objectTypeBuilder3, false, name},
                {objectTypeBuilder0, objectTypeBuilder31, true, name},
                {objectTypeBuilder0, objectTypeBuilder4, false, name},
        });
    }

    /**
     * Rows showing that an object and a string are not assignable to each other in either
     * direction.
     */
    private static List<Object[]> objectIsAssignableOnlyToObject() {
        final String name = "objectIsAssignableOnlyToObject";

        final StringTypeBuilder stringTypeBuilder = getTypeBuilder().stringType();
        final ObjectTypeBuilder objectTypeBuilder0 = getTypeBuilder().objectType();
        objectTypeBuilder0.addField().key("field1").value(stringTypeBuilder);

        return Arrays.asList(new Object[][]{
                {objectTypeBuilder0, stringTypeBuilder, false, "objectIsAssignableOnlyToObject"},
                {stringTypeBuilder, objectTypeBuilder0, false, "objectIsAssignableOnlyToObject"},
        });
    }


    /**
     * Rows that compare arrays by their item types, including object items that follow the same
     * required-field rules as the object group.
     */
    private static List<Object[]> arrayIsAssignableToArrayIfTheirItemsAreAssignable() {

        final String name = "arrayIsAssignableToArrayIfTheirItemsAreAssignable";

        final StringTypeBuilder stringTypeBuilder = getTypeBuilder().stringType();
        final NumberTypeBuilder numberTypeBuilder = getTypeBuilder().numberType();
        final BooleanTypeBuilder booleanTypeBuilder = getTypeBuilder().booleanType();

        final UnionTypeBuilder unionTypeBuilder0 = getTypeBuilder().unionType();
        unionTypeBuilder0.of().numberType();

        final ObjectTypeBuilder objectTypeBuilder0 = getTypeBuilder().objectType();
        objectTypeBuilder0.addField().key("field1").value(stringTypeBuilder).required(true);

        final ObjectTypeBuilder objectTypeBuilder1 = getTypeBuilder().objectType();
        objectTypeBuilder1.addField().key("field1").value(stringTypeBuilder).required(true);
        objectTypeBuilder1.addField().key("field2").value(stringTypeBuilder).required(false);

        final ObjectTypeBuilder objectTypeBuilder2 = getTypeBuilder().objectType();
        objectTypeBuilder2.addField().key("field1").value(stringTypeBuilder).required(true);
        objectTypeBuilder2.addField().key("field2").value(stringTypeBuilder).required(true);

        // of(builder) takes an existing builder as the item type, instead of creating a new item
        // builder through of().
        final ArrayTypeBuilder arrayTypeBuilder0 = getTypeBuilder().arrayType();
        arrayTypeBuilder0.of(numberTypeBuilder);

        final ArrayTypeBuilder arrayTypeBuilder1 = getTypeBuilder().arrayType();
        arrayTypeBuilder1.of(stringTypeBuilder);

        final ArrayTypeBuilder arrayTypeBuilder21 = getTypeBuilder().arrayType();
        arrayTypeBuilder21.of(objectTypeBuilder0);

        final ArrayTypeBuilder arrayTypeBuilder22 = getTypeBuilder().arrayType();
        arrayTypeBuilder22.of(objectTypeBuilder1);

        final ArrayTypeBuilder arrayTypeBuilder23 = getTypeBuilder().arrayType();
        arrayTypeBuilder23.of(objectTypeBuilder2);

        // Traced: number items to string items is false. Items {field1 required} to items {field1
        // required, field2 optional} is true, because the missing field2 is optional. Against
        // items that require field2 as well, the result is false.
        return Arrays.asList(new Object[][]{
                {arrayTypeBuilder0, arrayTypeBuilder0, true, name},
                {arrayTypeBuilder0, arrayTypeBuilder1, false, name},
                {arrayTypeBuilder21, arrayTypeBuilder22, true, name},
                {arrayTypeBuilder21, arrayTypeBuilder23, false, name},
        });
    }

    /**
     * Rows with an array target and a source that is not an array, either an object or a string.
     * Both rows are expected to be false.
     */
    private static List<Object[]> arrayIsAssignableOnlyToArray() {
        final String name = "arrayIsAssignableOnlyToArray";

        final StringTypeBuilder stringTypeBuilder = getTypeBuilder().stringType();
        final ObjectTypeBuilder objectTypeBuilder2 = getTypeBuilder().objectType();
        objectTypeBuilder2.addField().key("field1").value(stringTypeBuilder).required(true);
        objectTypeBuilder2.addField().key("field2").value(stringTypeBuilder).required(true);

        final ArrayTypeBuilder arrayTypeBuilder23 = getTypeBuilder().arrayType();
        arrayTypeBuilder23.of(objectTypeBuilder2);

        final ObjectTypeBuilder objectTypeBuilder0 = getTypeBuilder().objectType();
        objectTypeBuilder0.addField().key("field1").value(stringTypeBuilder);

        return Arrays.asList(new Object[][]{
                {objectTypeBuilder0, arrayTypeBuilder23, false, name},
                {stringTypeBuilder, arrayTypeBuilder23, false, name},
        });
    }

    /**
     * Rows for scalar kinds. Each kind is expected to be assignable to itself, while the two
     * cross-kind rows, boolean to number and string to boolean, are expected to be false.
     */
    private static List<Object[]> primitiveOnlyAssignableToSamePrimitive() {
        final String name = "primitiveOnlyAssignableToSamePrimitive";

        final StringTypeBuilder stringTypeBuilder = getTypeBuilder().stringType();
        final NumberTypeBuilder numberTypeBuilder = getTypeBuilder().numberType();
        final BooleanTypeBuilder booleanTypeBuilder = getTypeBuilder().booleanType();

        final DateTimeBuilder dateTimeTypeBuilder = getTypeBuilder().dateTimeType();
        final LocalDateTimeTypeBuilder localDateTimeTypeBuilder = getTypeBuilder().localDateTimeType();
        final LocalTimeTypeBuilder localTimeTypeBuilder = getTypeBuilder().localTimeType();
        final TimeTypeBuilder timeTypeBuilder = getTypeBuilder().timeType();
        final TimeZoneTypeBuilder timeZoneTypeBuilder = getTypeBuilder().timeZoneType();
        final PeriodTypeBuilder periodTypeBuilder = getTypeBuilder().periodType();
        final BinaryTypeBuilder binaryTypeBuilder = getTypeBuilder().binaryType();
        final RegexTypeBuilder regexTypeBuilder = getTypeBuilder().regexType();

        // The date, time, period, binary and regex kinds appear only in same-kind pairs; no row
        // pairs two different kinds from that set.
        return Arrays.asList(new Object[][]{
                {stringTypeBuilder, stringTypeBuilder, true, name},
                {numberTypeBuilder, numberTypeBuilder, true, name},
                {booleanTypeBuilder, booleanTypeBuilder, true, name},
                {booleanTypeBuilder, numberTypeBuilder, false, name},
                {stringTypeBuilder, booleanTypeBuilder, false, name},

                {dateTimeTypeBuilder, dateTimeTypeBuilder, true, name},
                {localDateTimeTypeBuilder, localDateTimeTypeBuilder, true, name},
                {localTimeTypeBuilder, localTimeTypeBuilder, true, name},
                {timeTypeBuilder, timeTypeBuilder, true, name},
                {timeZoneTypeBuilder, timeZoneTypeBuilder, true, name},
                {periodTypeBuilder, periodTypeBuilder, true, name},
                {binaryTypeBuilder, binaryTypeBuilder, true, name},
                {regexTypeBuilder, regexTypeBuilder, true, name},
        });
    }

    /**
     * Rows with the any type as the target. Every source listed is expected to be accepted: the
     * three scalars, a one-member union, an object with a required field, and any itself.
     */
    private static List<Object[]> anythingIsAssignableToAnything() {
        final String name = "anythingIsAssignableToAnything";

        final StringTypeBuilder stringTypeBuilder = getTypeBuilder().stringType();
        final NumberTypeBuilder numberTypeBuilder = getTypeBuilder().numberType();
        final BooleanTypeBuilder booleanTypeBuilder = getTypeBuilder().booleanType();

        final UnionTypeBuilder unionTypeBuilder0 = getTypeBuilder().unionType();
        unionTypeBuilder0.of().numberType();

        final ObjectTypeBuilder objectTypeBuilder0 = getTypeBuilder().objectType();
        objectTypeBuilder0.addField().key("field1").value(stringTypeBuilder).required(true);

        final AnyTypeBuilder anyTypeBuilder = getTypeBuilder().anyType();

        return Arrays.asList(new Object[][]{
                {anyTypeBuilder, anyTypeBuilder, true, name},
                {stringTypeBuilder, anyTypeBuilder, true, name},
                {numberTypeBuilder, anyTypeBuilder, true, name},
                {booleanTypeBuilder, anyTypeBuilder, true, name},
                {unionTypeBuilder0, anyTypeBuilder, true, name},
                {objectTypeBuilder0, anyTypeBuilder, true, name},
        });
    }


    /**
     * The display name is the row's group label, a hyphen, and the row's position in the whole
     * combined list, counted from zero; the first row, for example, shows as
     * nothingIsAssignableToAnything-0.
     */
    @Parameters(name = "{3}-{index}")
    public static Collection<Object[]> data() {
        // Groups are appended in this order, so adding or removing a row shifts the index of every
        // later row in the displayed names.
        final List<Object[]> parameters = new ArrayList<>();
        parameters.addAll(nothingIsAssignableToAnything());
        parameters.addAll(unionIsAssignableIfAllUnionTypesAreAssignable());
        parameters.addAll(assignableToUnionMeansAssignableToAnyOfItsConstituentTypes());
        parameters.addAll(objectIsAssignableToObjectIfAllRequiredTargetFieldsAreAssigned());
        parameters.addAll(objectIsAssignableOnlyToObject());
        parameters.addAll(arrayIsAssignableToArrayIfTheirItemsAreAssignable());
        parameters.addAll(arrayIsAssignableOnlyToArray());
        parameters.addAll(primitiveOnlyAssignableToSamePrimitive());
        parameters.addAll(anythingIsAssignableToAnything());
        return parameters;
    }


}
