/*
 * Rebuilds a metadata type tree node by node, producing new nodes with the same format and
 * annotations as the source. The public transform call tests the concrete class of its argument
 * and hands the node to a private visit method. That method pulls out the node's format, a fresh
 * annotation map and any child parts, then calls a protected transform hook that by default
 * constructs a matching new node. Child parts reach the hooks as suppliers that call transform
 * again, so the walk recurses through arrays, objects, fields, keys, tuples, unions, intersections
 * and functions. Overriding a hook changes how that kind of node is rebuilt while the rest of the
 * walk stays the same.
 */
package org.mule.datasense.impl.model.types;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.FunctionParameter;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.impl.BaseMetadataType;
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

/**
 * Holds no state of its own; subclasses change the result only by overriding the protected hooks,
 * each of which receives already-extracted parts rather than the source node.
 */
public class MetadataTypeTransform {

  /**
   * Dispatches on the concrete Default* class with a chain of instanceof checks, and the first
   * match wins, so a node that is an instance of more than one listed class is handled by the
   * earliest branch. Only these implementation classes are recognised: any other implementation of
   * a MetadataType interface falls through to the exception below, even if it models the same kind
   * of type.
   */
  public MetadataType transform(MetadataType metadataType) {
    if (metadataType instanceof  DefaultAnyType) {
      return visitAnyType((DefaultAnyType) metadataType);
    } else if (metadataType instanceof DefaultArrayType) {
      return visitArrayType((DefaultArrayType) metadataType);
    } else if (metadataType instanceof  DefaultBinaryType) {
      return transformBinaryType((DefaultBinaryType) metadataType);
    } else if (metadataType instanceof  DefaultBooleanType) {
      return transformBoolean((DefaultBooleanType) metadataType);
    } else if (metadataType instanceof  DefaultDateTimeType) {
      return visitDateTime((DefaultDateTimeType) metadataType);
    } else if (metadataType instanceof  DefaultDateType) {
      return visitDate((DefaultDateType) metadataType);
    } else if (metadataType instanceof DefaultNullType) {
      return visitNull((DefaultNullType) metadataType);
    } else if (metadataType instanceof  DefaultVoidType) {
      return visitVoid((DefaultVoidType) metadataType);
    } else if (metadataType instanceof DefaultNumberType) {
      return visitNumber((DefaultNumberType) metadataType);
    } else if (metadataType instanceof DefaultObjectType) {
      return visitObject((DefaultObjectType) metadataType);
    } else if (metadataType instanceof  DefaultStringType) {
      return visitString((DefaultStringType) metadataType);
    } else if (metadataType instanceof DefaultTimeType) {
      return visitTime((DefaultTimeType) metadataType);
    } else if (metadataType instanceof DefaultTupleType) {
      return visitTuple((DefaultTupleType) metadataType);
    } else if (metadataType instanceof DefaultUnionType) {
      return visitUnion((DefaultUnionType) metadataType);
    } else if (metadataType instanceof DefaultIntersectionType) {
      return visitIntersection((DefaultIntersectionType) metadataType);
    } else if (metadataType instanceof DefaultObjectKeyType) {
      return visitObjectKey((DefaultObjectKeyType) metadataType);
    } else if (metadataType instanceof DefaultAttributeKeyType) {
      return visitAttributeKey((DefaultAttributeKeyType) metadataType);
    } else if (metadataType instanceof DefaultAttributeFieldType) {
      return visitAttributeField((DefaultAttributeFieldType) metadataType);
    } else if (metadataType instanceof  DefaultObjectFieldType) {
      return visitObjectField((DefaultObjectFieldType) metadataType);
    } else if (metadataType instanceof DefaultNothingType) {
      return visitNothing((DefaultNothingType) metadataType);
    } else if (metadataType instanceof DefaultFunctionType) {
      return visitFunction((DefaultFunctionType) metadataType);
    } else if (metadataType instanceof DefaultLocalDateTimeType) {
      return visitLocalDateTime((DefaultLocalDateTimeType) metadataType);
    } else if (metadataType instanceof DefaultLocalTimeType) {
      return visitLocalTime((DefaultLocalTimeType) metadataType);
    } else if (metadataType instanceof DefaultPeriodType) {
      return visitPeriod((DefaultPeriodType) metadataType);
    } else if (metadataType instanceof DefaultRegexType) {
      return visitRegex((DefaultRegexType) metadataType);
    } else if (metadataType instanceof DefaultTimeZoneType) {
      return visitTimeZone((DefaultTimeZoneType) metadataType);
    } else if (metadataType instanceof DefaultTypeParameterType) {
      return visitTypeParameter((DefaultTypeParameterType) metadataType);
    }
    // Reached for null, since instanceof is false for null, and for any class not tested above;
    // the exception carries no message.
    throw new IllegalArgumentException();
  }

  /**
   * Copies the node's annotations into a new map keyed by each annotation's runtime class, the
   * shape the Default* constructors take. If two annotations have the same class, the one iterated
   * last replaces the earlier one, so the rebuilt node keeps at most one annotation per class.
   * Each call builds a new map, so the map handed to a new node is never one taken from the
   * source.
   */
  private Map<Class<? extends TypeAnnotation>, TypeAnnotation> getExtensions(final BaseMetadataType metadataType) {
    final Map<Class<? extends TypeAnnotation>, TypeAnnotation> result = new HashMap<>();
    metadataType.getAnnotations().forEach(typeAnnotation -> result.put(typeAnnotation.getClass(), typeAnnotation));
    return result;
  }

  private MetadataType visitAnyType(final DefaultAnyType anyType) {
    return transformAnyType(anyType.getMetadataFormat(), getExtensions(anyType));
  }
  /**
   * Default hook for the any type: builds a new node from the given format and annotation map. The
   * leaf hooks below take the same two arguments and work the same way.
   */
  protected MetadataType transformAnyType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultAnyType(metadataFormat, extensions);
  }

  private MetadataType visitArrayType(final DefaultArrayType arrayType) {
    // The element type is wrapped in a supplier rather than transformed here, so the recursive
    // transform call runs only when that supplier is invoked.
    return transformArrayType(() -> transform(arrayType.getType()), arrayType.getMetadataFormat(), getExtensions(arrayType));
  }
  /**
   * Unlike the other composite hooks, this one passes the supplier itself to the DefaultArrayType
   * constructor instead of calling get(). When the element is transformed is therefore left to
   * that constructor, and an override that needs the rebuilt element must call type.get() itself.
   */
  protected MetadataType transformArrayType(final Supplier<MetadataType> type, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultArrayType(type, metadataFormat, extensions);
  }

  /**
   * Shares its name with the hook below and is told apart only by its parameter list: this private
   * overload takes the node, while the protected one takes format and annotations.
   */
  private MetadataType transformBinaryType(final DefaultBinaryType binaryType) {
    return transformBinaryType(binaryType.getMetadataFormat(), getExtensions(binaryType));
  }
  protected MetadataType transformBinaryType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultBinaryType(metadataFormat, extensions);
  }

  private MetadataType transformBoolean(final DefaultBooleanType booleanType) {
    return transformBoolean(booleanType.getMetadataFormat(), getExtensions(booleanType));
  }
  protected MetadataType transformBoolean(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultBooleanType(metadataFormat, extensions);
  }

  private MetadataType visitDateTime(final DefaultDateTimeType dateTimeType) {
    return transformDateTime(dateTimeType.getMetadataFormat(), getExtensions(dateTimeType));
  }
  protected MetadataType transformDateTime(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultDateTimeType(metadataFormat, extensions);
  }

  private MetadataType visitDate(final DefaultDateType dateType) {
    return transformDateType(dateType.getMetadataFormat(), getExtensions(dateType));
  }
  protected MetadataType transformDateType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultDateType(metadataFormat, extensions);
  }

  /**
   * Null and void nodes carry only format and annotations, so they are rebuilt from these alone.
   */
  private MetadataType visitNull(final DefaultNullType nullType) {
    return transformNullType(nullType.getMetadataFormat(), getExtensions(nullType));
  }
  protected MetadataType transformNullType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultNullType(metadataFormat, extensions);
  }

  private MetadataType visitVoid(final DefaultVoidType voidType) {
    return transformVoidType(voidType.getMetadataFormat(), getExtensions(voidType));
  }
  protected MetadataType transformVoidType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultVoidType(metadataFormat, extensions);
  }

  private MetadataType visitNumber(final DefaultNumberType numberType) {
    return transformNumberType(numberType.getMetadataFormat(), getExtensions(numberType));
  }
  protected MetadataType transformNumberType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultNumberType(metadataFormat, extensions);
  }

  private MetadataType visitObject(final DefaultObjectType objectType) {
    // Each field is transformed and cast to ObjectFieldType. With the default hooks, a
    // DefaultObjectFieldType goes through visitObjectField and comes back as a
    // DefaultObjectFieldType. An override of transformDefaultObjectFieldType that returns another
    // kind makes this cast throw ClassCastException when the supplier runs.
    final Supplier<List<ObjectFieldType>> fields = () -> objectType.getFields().stream().map(objectFieldType -> (ObjectFieldType) transform(objectFieldType)).collect(Collectors.toList());
    // The open restriction, unlike the fields, is transformed right away rather than through a
    // supplier. When the source has none, null is passed, and the default hook hands it straight
    // to the constructor.
    return transformObjectType(fields, objectType.isOrdered(), objectType.getOpenRestriction().map(this::transform).orElse(null), objectType.getMetadataFormat(), getExtensions(objectType));
  }
  /**
   * Calls fields.get() once, so the field list is built at this point, in the same order as the
   * source fields.
   */
  protected MetadataType transformObjectType(final Supplier<List<ObjectFieldType>> fields, final boolean ordered, final MetadataType openRestriction, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultObjectType(fields.get(), ordered, openRestriction, metadataFormat, extensions);
  }

  private MetadataType visitString(final DefaultStringType stringType) {
    return transformStringType(stringType.getMetadataFormat(), getExtensions(stringType));
  }
  protected MetadataType transformStringType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultStringType(metadataFormat, extensions);
  }

  private MetadataType visitTime(final DefaultTimeType timeType) {
    return transformTimeType(timeType.getMetadataFormat(), getExtensions(timeType));
  }
  protected MetadataType transformTimeType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultTimeType(metadataFormat, extensions);
  }

  private MetadataType visitTuple(final DefaultTupleType tupleType) {
    // Members are transformed in stream order, so position i of the rebuilt tuple holds the
    // transform of position i of the source.
    final Supplier<List<MetadataType>> types = () -> tupleType.getTypes().stream().map(this::transform).collect(Collectors.toList());
    return transformTupleType(types, tupleType.getMetadataFormat(), getExtensions(tupleType));
  }
  protected MetadataType transformTupleType(final Supplier<List<MetadataType>> types, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultTupleType(types.get(), metadataFormat, extensions);
  }

  private MetadataType visitUnion(final DefaultUnionType unionType) {
    // Same shape as the tuple case: the member list is transformed in order only when the hook
    // calls types.get().
    final Supplier<List<MetadataType>> types = () -> unionType.getTypes().stream().map(this::transform).collect(Collectors.toList());
    return transformUnionType(types, unionType.getMetadataFormat(), getExtensions(unionType));
  }
  protected MetadataType transformUnionType(final Supplier<List<MetadataType>> types, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultUnionType(types.get(), metadataFormat, extensions);
  }

  private MetadataType visitIntersection(final DefaultIntersectionType intersectionType) {
    // Same shape as the tuple and union cases, with the members walked when the hook calls
    // types.get().
    final Supplier<List<MetadataType>> types = () -> intersectionType.getTypes().stream().map(this::transform).collect(Collectors.toList());
    return transformIntersectionType(types, intersectionType.getMetadataFormat(), getExtensions(intersectionType));
  }
  protected MetadataType transformIntersectionType(final Supplier<List<MetadataType>> types, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultIntersectionType(types.get(), metadataFormat, extensions);
  }

  private MetadataType visitObjectKey(final DefaultObjectKeyType objectKeyType) {
    // Attributes are transformed lazily and cast to AttributeFieldType; an override of
    // transformAttributeFieldType that returns another kind fails this cast when the supplier
    // runs.
    final Supplier<List<AttributeFieldType>> attributes = () -> objectKeyType.getAttributes().stream().map(attributeFieldType -> (AttributeFieldType) transform(attributeFieldType)).collect(Collectors.toList());
    // isName and isPattern decide which key form the source uses, and the form not in use is
    // turned into an empty Optional without being read. For example, a key matched by a pattern
    // rebuilds with an empty name and the same Pattern object.
    final Optional<QName> name = Optional.ofNullable(objectKeyType.isName() ? objectKeyType.getName() : null);
    final Optional<Pattern> pattern = Optional.ofNullable(objectKeyType.isPattern() ? objectKeyType.getPattern() : null);
    return transformObjectKeyType(name, pattern, attributes, objectKeyType.getMetadataFormat(), getExtensions(objectKeyType));
  }
  protected MetadataType transformObjectKeyType(final Optional<QName> name, final Optional<Pattern> pattern, final Supplier<List<AttributeFieldType>> attributes, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultObjectKeyType(name, pattern, attributes.get(), metadataFormat, extensions);
  }

  private MetadataType visitAttributeKey(final DefaultAttributeKeyType attributeKeyType) {
    // Key name and pattern are taken as in visitObjectKey; an attribute key has no attributes of
    // its own to walk.
    final Optional<QName> name = Optional.ofNullable(attributeKeyType.isName() ? attributeKeyType.getName() : null);
    final Optional<Pattern> pattern = Optional.ofNullable(attributeKeyType.isPattern() ? attributeKeyType.getPattern() : null);
    return transformAttributeKeyType(name, pattern, attributeKeyType.getMetadataFormat(), getExtensions(attributeKeyType));
  }
  protected MetadataType transformAttributeKeyType(final Optional<QName> name, final Optional<Pattern> pattern, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultAttributeKeyType(name, pattern, metadataFormat, extensions);
  }

  private MetadataType visitAttributeField(final DefaultAttributeFieldType attributeFieldType) {
    // Key and value are transformed separately and cast to AttributeKeyType and SimpleType, so an
    // override whose result is not of that kind makes the cast fail. The default hook calls
    // key.get() before value.get(), so the key subtree is walked first.
    return transformAttributeFieldType(() -> (AttributeKeyType)transform(attributeFieldType.getKey()), () -> (SimpleType)transform(attributeFieldType.getValue()), attributeFieldType.isRequired(), attributeFieldType.getMetadataFormat(), getExtensions(attributeFieldType));
  }
  protected MetadataType transformAttributeFieldType(final Supplier<AttributeKeyType> key, final Supplier<SimpleType> value, final boolean required, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultAttributeFieldType(key.get(), value.get(), required, metadataFormat, extensions);
  }

  private MetadataType visitObjectField(final DefaultObjectFieldType objectFieldType) {
    // The key is cast to ObjectKeyType, while the value may be any MetadataType. The required and
    // repeated flags are copied unchanged, and the default hook walks the key before the value.
    return transformDefaultObjectFieldType(() -> (ObjectKeyType)transform(objectFieldType.getKey()), () -> transform(objectFieldType.getValue()), objectFieldType.isRequired(), objectFieldType.isRepeated(), objectFieldType.getMetadataFormat(), getExtensions(objectFieldType));
  }
  protected MetadataType transformDefaultObjectFieldType(final Supplier<ObjectKeyType> key, final Supplier<MetadataType> value, final boolean required, final boolean repeated, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultObjectFieldType(key.get(), value.get(), required, repeated, metadataFormat, extensions);
  }

  private MetadataType visitNothing(final DefaultNothingType nothingType) {
    return transformNothingType(nothingType.getMetadataFormat(), getExtensions(nothingType));
  }
  protected MetadataType transformNothingType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultNothingType(metadataFormat, extensions);
  }

  private MetadataType visitFunction(final DefaultFunctionType functionType) {
    // Each parameter is rebuilt as a new FunctionParameter from its name and its transformed type,
    // keeping parameter order.
    final Supplier<List<FunctionParameter>> functionParameters = () -> functionType.getParameters().stream().map(functionParameter -> new FunctionParameter(functionParameter.getName(), transform(functionParameter.getType()))).collect(Collectors.toList());
    // An absent return type stays an empty Optional, and a present one is transformed.
    final Supplier<Optional<MetadataType>> returnType = () -> functionType.getReturnType().map(this::transform);
    return transformFunctionType(functionType.getMetadataFormat(), getExtensions(functionType), returnType, functionParameters);
  }
  protected MetadataType transformFunctionType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions, final Supplier<Optional<MetadataType>> returnType, final Supplier<List<FunctionParameter>> functionParameters) {
    // Java evaluates arguments left to right, so returnType.get() runs before
    // functionParameters.get(), and the return type is walked before the parameters.
    return new DefaultFunctionType(metadataFormat, extensions, returnType.get(), functionParameters.get());
  }

  private MetadataType visitLocalDateTime(final DefaultLocalDateTimeType localDateTimeType) {
    return transformLocalDateTimeType(localDateTimeType.getMetadataFormat(), getExtensions(localDateTimeType));
  }
  protected MetadataType transformLocalDateTimeType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultLocalDateTimeType(metadataFormat, extensions);
  }

  private MetadataType visitLocalTime(final DefaultLocalTimeType localTimeType) {
    return transformLocalTimeType(localTimeType.getMetadataFormat(), getExtensions(localTimeType));
  }
  protected MetadataType transformLocalTimeType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultLocalTimeType(metadataFormat, extensions);
  }

  private MetadataType visitPeriod(final DefaultPeriodType periodType) {
    return transformDefaultPeriodType(periodType.getMetadataFormat(), getExtensions(periodType));
  }
  /**
   * The hooks for period, regex, time zone, type parameter and object field carry a Default
   * prefix, unlike the rest. An override must use these exact names and parameter lists, or it
   * only adds a method that the walk never calls.
   */
  protected MetadataType transformDefaultPeriodType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultPeriodType(metadataFormat, extensions);
  }

  private MetadataType visitRegex(final DefaultRegexType regexType) {
    return transformDefaultRegexType(regexType.getMetadataFormat(), getExtensions(regexType));
  }
  protected MetadataType transformDefaultRegexType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultRegexType(metadataFormat, extensions);
  }

  private MetadataType visitTimeZone(final DefaultTimeZoneType timeZoneType) {
    return transformDefaultTimeZoneType(timeZoneType.getMetadataFormat(), getExtensions(timeZoneType));
  }
  protected MetadataType transformDefaultTimeZoneType(final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultTimeZoneType(metadataFormat, extensions);
  }

  private MetadataType visitTypeParameter(final DefaultTypeParameterType defaultTypeParameter) {
    // The type parameter's name is copied as is; nothing is resolved or substituted here, so a
    // parameter stays a parameter after the walk.
    return transformDefaultTypeParameterType(defaultTypeParameter.getName(), defaultTypeParameter.getMetadataFormat(), getExtensions(defaultTypeParameter));
  }
  protected MetadataType transformDefaultTypeParameterType(final String name, final MetadataFormat metadataFormat, final Map<Class<? extends TypeAnnotation>, TypeAnnotation> extensions) {
    return new DefaultTypeParameterType(name, metadataFormat, extensions);
  }
}
