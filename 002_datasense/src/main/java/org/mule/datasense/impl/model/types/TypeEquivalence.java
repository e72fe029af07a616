/*
 * Checks whether a value of an assigned metadata type fits an expected type, recursing through
 * unions, objects, fields, keys, attributes and arrays and matching scalar kinds exactly. Its
 * rules mirror the assignability check beside it, but it uses different names and passes the
 * context as an Optional. An unrecognised expected kind yields false instead of an exception.
 * Union and nothing-typed assigned values are handled before the expected type is inspected.
 */
package org.mule.datasense.impl.model.types;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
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

public class TypeEquivalence {

  /**
   * Maps type-parameter names to bound types; get reports an absent name as an empty Optional.
   */
  private static class TypeParametersContext {

    Map<String, MetadataType> context = new HashMap<>();

    public TypeParametersContext()
    {

    }

    public Optional<MetadataType> get(String name){
      return Optional.ofNullable(context.get(name));
    }

  }

  /**
   * Returns true when a value of assignmentType may stand where expectedType is required. Each
   * step recurses through this same method, so nested structures are judged by the same rules.
   */
  public static boolean canBeAssignedTo(MetadataType assignmentType, MetadataType expectedType, Optional<TypeParametersContext> ctx)
  {
    boolean result;
    if(assignmentType instanceof UnionType)
    {
      UnionType assignmentUnionType = (UnionType) assignmentType;
      List<MetadataType> of = assignmentUnionType.getTypes();
      // Not-anyMatch-not is an all-members test: every union member must fit, and an empty union
      // passes. Members are checked with an empty context rather than the caller's one.
      result = !of.stream().anyMatch(t -> !canBeAssignedTo(t, expectedType, Optional.empty()));
    }
    else if (assignmentType instanceof NothingType) {
        // A nothing-typed value fits every expected type.
        result = true;
    }
    else if(expectedType instanceof ObjectType)
    {
      ObjectType expectedObjectType = (ObjectType) expectedType;
      Collection<ObjectFieldType> expectedProperties = expectedObjectType.getFields();
      if(assignmentType instanceof ObjectType)
      {
        ObjectType assignmentObjectType = (ObjectType) assignmentType;
        Collection<ObjectFieldType> assignedProperties = assignmentObjectType.getFields();
        // Fails only if some required expected property has no assigned property that fits it. So
        // expected {id: Number required, note: String optional} accepts assigned {id: Number}, and
        // an expected object with no properties accepts any object.
        result = !expectedProperties.stream().anyMatch(expectedProperty -> expectedProperty.isRequired() && !assignedProperties.stream().anyMatch(assignedProperty -> canBeAssignedTo(assignedProperty, expectedProperty, ctx)));
      }
      else
      {
        result = false;
      }
    }
    else if(expectedType instanceof ObjectFieldType)
    {
      ObjectFieldType expectedObjectFieldType = (ObjectFieldType) expectedType;
      ObjectKeyType expectedKey = expectedObjectFieldType.getKey();
      MetadataType expectedValue = expectedObjectFieldType.getValue();
      boolean optional = !expectedObjectFieldType.isRequired();
      if(assignmentType instanceof ObjectFieldType)
      {
        ObjectFieldType assignmentObjectFieldType = (ObjectFieldType) assignmentType;
        // Both the key and the value of the assigned field must fit those of the expected field.
        result = canBeAssignedTo(assignmentObjectFieldType.getKey(), expectedKey, ctx) && canBeAssignedTo(assignmentObjectFieldType.getValue(), expectedValue, ctx);
      }
      else
      {
        result = false;
      }
    }
    else if(expectedType instanceof ObjectKeyType)
    {
      ObjectKeyType expectedObjectKeyType = (ObjectKeyType) expectedType;
      QName expectedName = expectedObjectKeyType.getName();
      Collection<AttributeFieldType> expectedAttributes = expectedObjectKeyType.getAttributes();
      if(assignmentType instanceof ObjectKeyType)
      {
        ObjectKeyType assignedKey = (ObjectKeyType) assignmentType;
        // Key names are compared as QNames, so namespace and local part must both match. Every
        // expected attribute then needs some assigned attribute that fits it.
        result = assignedKey.getName().equals(expectedName) && !expectedAttributes.stream().anyMatch(expectedAttr -> !assignedKey.getAttributes().stream().anyMatch(assignedAttr -> canBeAssignedTo(assignedAttr, expectedAttr, ctx)));
      }
      else
      {
        result = false;
      }
    }
    else if(expectedType instanceof AttributeFieldType)
    {
      AttributeFieldType expectedAttributeFieldType = (AttributeFieldType) expectedType;
      if(assignmentType instanceof AttributeFieldType)
      {
        AttributeFieldType assignmentAttributeFieldType = (AttributeFieldType) assignmentType;
        // Attribute keys match by name, and then the attribute values must fit.
        result = assignmentAttributeFieldType.getKey().getName().equals(expectedAttributeFieldType.getKey().getName()) && canBeAssignedTo(assignmentAttributeFieldType.getValue(), expectedAttributeFieldType.getValue(), ctx);
      }
      else
      {
        result = false;
      }
    }
    else if(expectedType instanceof ArrayType)
    {
      ArrayType expectedArrayType = (ArrayType) expectedType;
      MetadataType expectedItemType = expectedArrayType.getType();
      if(assignmentType instanceof ArrayType)
      {
        ArrayType assignmentArrayType = (ArrayType) assignmentType;
        MetadataType assignmentItemType = assignmentArrayType.getType();
        // Arrays fit when their item types fit, so an array of Number goes where an array of Any
        // is expected.
        result = canBeAssignedTo(assignmentItemType, expectedItemType, ctx);
      }
      else
      {
        result = false;
      }
    }
    else if(expectedType instanceof UnionType)
    {
      UnionType expectedUnionType = (UnionType) expectedType;
      List<MetadataType> expectedTypes = expectedUnionType.getTypes();
      if(assignmentType instanceof UnionType)
      {
        UnionType actualUnionType = (UnionType) assignmentType;
        List<MetadataType> assignedTypes = actualUnionType.getTypes();
        // Each member of the assigned union must fit at least one expected member.
        result = !assignedTypes.stream().anyMatch(actualType ->
          !expectedTypes.stream().anyMatch(innerExpectedType ->
            canBeAssignedTo(actualType, innerExpectedType, ctx))
        );

      }
      else
      {
        // A single type fits a union when any member accepts it, and an empty expected union
        // rejects everything.
        result = expectedTypes.stream().anyMatch(wtype -> canBeAssignedTo(assignmentType, wtype, ctx));
      }
    }
    else if(expectedType instanceof TypeParameterType)
    {
      TypeParameterType expectedTypeParameterType = (TypeParameterType) expectedType;
      String parameterTypeName = expectedTypeParameterType.getName();
      // An expected type parameter is never satisfied.
      result = false;
    }
    else if(expectedType instanceof FunctionType)
    {
      // cannot be assigned
      result = false;
    }
    else if (expectedType instanceof AnyType) {
      // Any accepts every assigned type that reaches this branch.
      result = true;
    }
    else if (expectedType instanceof StringType) {
      // Scalar expectations need the same kind on the assigned side, with no conversion between
      // kinds.
      result = assignmentType instanceof StringType;
    }
    else if (expectedType instanceof BooleanType) {
      result = assignmentType instanceof BooleanType;
    }
    else if (expectedType instanceof NumberType) {
      result = assignmentType instanceof NumberType;
    }
    else if (expectedType instanceof DateTimeType) {
      result = assignmentType instanceof DateTimeType;
    }
    else if (expectedType instanceof LocalDateTimeType) {
      result = assignmentType instanceof LocalDateTimeType;
    }
    else if (expectedType instanceof LocalTimeType) {
      result = assignmentType instanceof LocalTimeType;
    }
    else if (expectedType instanceof TimeType) {
      result = assignmentType instanceof TimeType;
    }
    else if (expectedType instanceof TimeZoneType) {
      result = assignmentType instanceof TimeZoneType;
    }
    else if (expectedType instanceof PeriodType) {
      result = assignmentType instanceof PeriodType;
    }
    else if (expectedType instanceof BinaryType) {
      result = assignmentType instanceof BinaryType;
    }
    else if (expectedType instanceof RegexType) {
      result = assignmentType instanceof RegexType;
    }
    else if (expectedType instanceof NullType) {
      result = assignmentType instanceof NullType;
    }
    else if (expectedType instanceof DateType) {
      result = assignmentType instanceof DateType;
    }
    else
    {
      // Any other expected kind gives false, so new metadata kinds are rejected quietly until a
      // branch is added.
      result = false;
    }
    return result;
  }

}
