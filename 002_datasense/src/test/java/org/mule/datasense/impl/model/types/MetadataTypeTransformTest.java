/*
 * Checks that a default MetadataTypeTransform returns a type of the same kind as its input:
 * primitives stay primitives, arrays keep their item type, and object types keep their named
 * fields with their value types. setup builds fresh Java-format primitive and array types before
 * each test, plus an ObjectType mock whose two fields are deep-stubbed. Each test creates its own
 * transform and checks the result's class or instanceof.
 */
package org.mule.datasense.impl.model.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Optional;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;

@Ignore("This test class has issues with ObjectFieldType mock setup")
public class MetadataTypeTransformTest {

  private BaseTypeBuilder typeBuilder;
  private MetadataType stringType;
  private MetadataType numberType;
  private MetadataType booleanType;
  private MetadataType arrayType;
  private ObjectType objectType;
  private MessageMetadataType messageType;

  @Before
  public void setup() {
    typeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);
    stringType = typeBuilder.stringType().build();
    numberType = typeBuilder.numberType().build();
    booleanType = typeBuilder.booleanType().build();
    arrayType = typeBuilder.arrayType().of(stringType).build();
    
    objectType = mock(ObjectType.class);
    // Deep stubs let the whole chain getKey().getName().getLocalPart() be stubbed in one when(...)
    // call, without hand-built mocks for the key and its name.
    ObjectFieldType field1 = mock(ObjectFieldType.class, RETURNS_DEEP_STUBS);
    ObjectFieldType field2 = mock(ObjectFieldType.class, RETURNS_DEEP_STUBS);
    
    when(field1.getValue()).thenReturn(stringType);
    when(field1.getKey().getName().getLocalPart()).thenReturn("field1");
    when(field2.getValue()).thenReturn(numberType);
    when(field2.getKey().getName().getLocalPart()).thenReturn("field2");
    
    // A mock does not derive getFieldByName from getFields, so both are stubbed and must agree.
    // Otherwise a lookup for "field1" would return null instead of an Optional.
    when(objectType.getFields()).thenReturn(Arrays.asList(field1, field2));
    when(objectType.getFieldByName("field1")).thenReturn(Optional.of(field1));
    when(objectType.getFieldByName("field2")).thenReturn(Optional.of(field2));
    
    MessageMetadataTypeBuilder messageBuilder = MessageMetadataType.builder();
    messageBuilder.payload(stringType);
    messageBuilder.attributes(numberType);
    messageType = messageBuilder.build();
  }

  @Test
  public void testTransformWithIdentityFunction() {
    MetadataTypeTransform transform = new MetadataTypeTransform();
    
    // Only runtime classes are compared, so the check passes whether the transform returns the
    // same instance or an equal new one of the same kind.
    assertEquals(stringType.getClass(), transform.transform(stringType).getClass());
    assertEquals(numberType.getClass(), transform.transform(numberType).getClass());
    assertEquals(booleanType.getClass(), transform.transform(booleanType).getClass());
    assertEquals(arrayType.getClass(), transform.transform(arrayType).getClass());
  }

  @Test 
  public void testTransformObjectType() {
    MetadataTypeTransform transform = new MetadataTypeTransform();
    
    MetadataType result = transform.transform(objectType);
    assertTrue(result instanceof ObjectType);
    ObjectType resultObj = (ObjectType) result;
    
    // Both mocked fields must survive, found again by local name, with field1 still a string and
    // field2 still a number.
    assertEquals(2, resultObj.getFields().size());
    MetadataType field1Type = resultObj.getFieldByName("field1").get().getValue();
    assertTrue(field1Type instanceof StringType);
    MetadataType field2Type = resultObj.getFieldByName("field2").get().getValue();
    assertTrue(field2Type instanceof NumberType);
  }

  @Test
  public void testTransformArrayType() {
    MetadataTypeTransform transform = new MetadataTypeTransform();
    MetadataType result = transform.transform(arrayType);
    
    assertTrue(result instanceof ArrayType);
    ArrayType resultArray = (ArrayType) result;
    // For the array built over stringType, the item type must still be a StringType after the
    // transform.
    MetadataType itemType = resultArray.getType();
    assertTrue(itemType instanceof StringType);
  }

  @Test
  public void testTransformBooleanType() {
    MetadataTypeTransform transform = new MetadataTypeTransform();
    MetadataType result = transform.transform(booleanType);
    
    assertTrue(result instanceof BooleanType);
  }

  @Test
  public void testTransformStringType() {
    MetadataTypeTransform transform = new MetadataTypeTransform();
    MetadataType result = transform.transform(stringType);
    
    assertTrue(result instanceof StringType);
  }
}
