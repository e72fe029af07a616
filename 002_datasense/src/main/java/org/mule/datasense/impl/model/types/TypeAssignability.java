/*
 * Decides whether a value of one metadata type can be used where another type is expected,
 * returning true or false. The single recursive method dispatches on the kind of the target type.
 * It first checks whether the source is a union or a nothing type, and after that the target's
 * kind picks the rule. Objects, fields, keys, attributes, arrays and unions recurse into their
 * parts, while scalar kinds need the same kind on both sides. Java objects that carry type ids are
 * compared as loaded classes. isEqual builds on this by checking both directions.
 */
package org.mule.datasense.impl.model.types;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.FunctionType;
import org.mule.metadata.api.model.LocalDateTimeType;
import org.mule.metadata.api.model.LocalTimeType;
import org.mule.metadata.api.model.MetadataFormat;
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
import org.mule.metadata.api.model.VoidType;

public class TypeAssignability {

  /**
   * Maps type-parameter names to bound types; get turns a missing name into an empty Optional
   * instead of null.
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
   * Two types are equal when each accepts the other. For example, objects {a: String required} and
   * {a: String required, b: Number optional} are equal, because the optional b is skipped in both
   * directions.
   */
  public static boolean isEqual(MetadataType sourceType, MetadataType targetType, TypeParametersContext ctx)
  {
    return isAssignable(sourceType, targetType, ctx) && isAssignable(targetType, sourceType, ctx);
  }

  public static boolean isAssignable(MetadataType sourceType, MetadataType targetType, TypeParametersContext ctx)
  {
    boolean result;
    // Source unions are resolved before any target rule, so every member must fit. String|Null
    // into String is false because Null fails the String check. An empty union passes, since
    // allMatch over no members is true.
    if(sourceType instanceof UnionType)
    {
      UnionType sourceUnionType = (UnionType) sourceType;
      List<MetadataType> sourceTypes = sourceUnionType.getTypes();
      result = sourceTypes.stream().allMatch(innerSourceType -> isAssignable(innerSourceType, targetType, null));
    }
    else if (sourceType instanceof NothingType) {
        result = true;
    }
    else if(targetType instanceof ObjectType)
    {
      ObjectType targetObjectType = (ObjectType) targetType;
      Collection<ObjectFieldType> targetObjectFieldTypes = targetObjectType.getFields();
      if(sourceType instanceof ObjectType)
      {
        ObjectType sourceObjectType = (ObjectType) sourceType;
        TypeIdAnnotation targetTypeIdAnnotation = null;
        // Classes are compared only when both sides are JAVA-format objects and the target has a
        // type id; every other object pair falls to the field-by-field check.
        if(targetType.getMetadataFormat() == MetadataFormat.JAVA && sourceObjectType.getMetadataFormat() == MetadataFormat.JAVA)
          targetTypeIdAnnotation = targetObjectType.getAnnotation(TypeIdAnnotation.class).orElse(null);
        if(targetTypeIdAnnotation != null)
        {
          TypeIdAnnotation sourceTypeIdAnnotation = sourceObjectType.getAnnotation(TypeIdAnnotation.class).orElse(null);
          if(sourceTypeIdAnnotation != null)
          {
            try {
              // Type ids are loaded as class names through the thread's context class loader, so
              // Java subtype rules decide. If either name cannot be loaded, the result is false
              // instead of an exception.
              ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
              Class targetClazz = contextClassLoader.loadClass(targetTypeIdAnnotation.getValue());
              Class sourceClazz = contextClassLoader.loadClass(sourceTypeIdAnnotation.getValue());
              result = targetClazz.isAssignableFrom(sourceClazz);
            } catch (ClassNotFoundException e) {
              result = false;
            }
          }
          else
          {
            // A Java target with a type id rejects any source object that has no type id, even one
            // whose fields match.
            result = false;
          }
        }
        else
        {
          Collection<ObjectFieldType> sourceObjectFieldTypes = sourceObjectType.getFields();
          // Each required target field needs at least one source field that fits it, optional
          // target fields are skipped, and extra source fields are ignored. So target {a: String
          // required, b: Number optional} accepts source {a: String, c: Boolean}, and a target
          // with no fields accepts any object.
          result = targetObjectFieldTypes.stream().allMatch(targetObjectFieldType -> !targetObjectFieldType.isRequired() || sourceObjectFieldTypes.stream().anyMatch(sourceObjectFieldType -> isAssignable(sourceObjectFieldType, targetObjectFieldType, ctx)));
        }
      }
      else
      {
        result = false;
      }
    }
    else if(targetType instanceof ObjectFieldType)
    {
      ObjectFieldType targetObjectFieldType = (ObjectFieldType) targetType;
      if(sourceType instanceof ObjectFieldType)
      {
        ObjectFieldType sourceObjectFieldType = (ObjectFieldType) sourceType;
        // A required target field accepts only a required source field, and both the key (name
        // plus attributes) and the value must fit.
        result = (!targetObjectFieldType.isRequired() || sourceObjectFieldType.isRequired()) && isAssignable(sourceObjectFieldType.getKey(), targetObjectFieldType.getKey(), ctx) && isAssignable(sourceObjectFieldType.getValue(), targetObjectFieldType.getValue(), ctx);
      }
      else
      {
        result = false;
      }
    }
    else if(targetType instanceof ObjectKeyType)
    {
      ObjectKeyType targetObjectKeyType = (ObjectKeyType) targetType;
      if(sourceType instanceof ObjectKeyType)
      {
        ObjectKeyType sourceObjectKeyType = (ObjectKeyType) sourceType;
        // Key names must be equal, and every target attribute, required or not, needs some source
        // attribute that passes the attribute-field rule.
        result = sourceObjectKeyType.getName().equals(targetObjectKeyType.getName()) && targetObjectKeyType.getAttributes().stream().allMatch(targetAttribute -> sourceObjectKeyType.getAttributes().stream().anyMatch(sourceAttribute -> isAssignable(sourceAttribute, targetAttribute, ctx)));
      }
      else
      {
        result = false;
      }
    }
    else if(targetType instanceof AttributeFieldType)
    {
      AttributeFieldType targetAttributeFieldType = (AttributeFieldType) targetType;
      if(sourceType instanceof AttributeFieldType)
      {
        AttributeFieldType sourceAttributeFieldType = (AttributeFieldType) sourceType;
        // Attribute names are compared with Objects.equals, so two null names count as a match
        // instead of throwing.
        result = (!targetAttributeFieldType.isRequired() || sourceAttributeFieldType.isRequired()) && Objects.equals(sourceAttributeFieldType.getKey().getName(), targetAttributeFieldType.getKey().getName()) && isAssignable(sourceAttributeFieldType.getValue(), targetAttributeFieldType.getValue(), ctx);
      }
      else
      {
        result = false;
      }
    }
    else if(targetType instanceof ArrayType)
    {
      ArrayType targetArrayType = (ArrayType) targetType;
      if(sourceType instanceof ArrayType)
      {
        ArrayType sourceArrayType = (ArrayType) sourceType;
        // Arrays follow their item types, so an array of String fits an array of Any, but not the
        // reverse.
        result = isAssignable(sourceArrayType.getType(), targetArrayType.getType(), ctx);
      }
      else
      {
        result = false;
      }
    }
    else if(targetType instanceof UnionType)
    {
      UnionType targetUnionType = (UnionType) targetType;
      List<MetadataType> targetTypes = targetUnionType.getTypes();
      // A target union accepts a source that fits at least one member: String into String|Null is
      // true, and an empty target union accepts nothing.
      result = targetTypes.stream().anyMatch(targetInnerType -> isAssignable(sourceType, targetInnerType, ctx));

    }
    else if(targetType instanceof TypeParameterType)
    {
      TypeParameterType expectedTypeParameterType = (TypeParameterType) targetType;
      String parameterTypeName = expectedTypeParameterType.getName();
      // Type-parameter targets are never satisfied, whatever the source.
      result = false;
    }
    else if(targetType instanceof FunctionType)
    {
      // cannot be assigned
      result = false;
    }
    else if (targetType instanceof AnyType) {
      // Any accepts every source that reaches this point, including objects, arrays and functions.
      result = true;
    }
    else if (targetType instanceof StringType) {
      // Scalar kinds need the same kind on the source side, with no conversion: Number does not
      // fit String.
      result = sourceType instanceof StringType;
    }
    else if (targetType instanceof BooleanType) {
      result = sourceType instanceof BooleanType;
    }
    else if (targetType instanceof NumberType) {
      result = sourceType instanceof NumberType;
    }
    else if (targetType instanceof DateTimeType) {
      result = sourceType instanceof DateTimeType;
    }
    else if (targetType instanceof DateType) {
      result = sourceType instanceof DateType;
    }
    else if (targetType instanceof LocalDateTimeType) {
      result = sourceType instanceof LocalDateTimeType;
    }
    else if (targetType instanceof LocalTimeType) {
      result = sourceType instanceof LocalTimeType;
    }
    else if (targetType instanceof TimeType) {
      result = sourceType instanceof TimeType;
    }
    else if (targetType instanceof TimeZoneType) {
      result = sourceType instanceof TimeZoneType;
    }
    else if (targetType instanceof PeriodType) {
      result = sourceType instanceof PeriodType;
    }
    else if (targetType instanceof BinaryType) {
      result = sourceType instanceof BinaryType;
    }
    else if (targetType instanceof RegexType) {
      result = sourceType instanceof RegexType;
    }
    else if (targetType instanceof NullType) {
      result = sourceType instanceof NullType;
    }
    else if (targetType instanceof VoidType) {
      result = sourceType instanceof VoidType;
    }
    else
    {
      // Any target kind without a branch above throws, so a new metadata kind needs its own branch
      // before it can be compared here.
      throw new IllegalArgumentException(String.format("Unsupported assignable check %s, %s", sourceType, targetType));
    }
    return result;
  }

}
