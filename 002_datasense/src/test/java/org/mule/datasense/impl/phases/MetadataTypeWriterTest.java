/*
 * Unit tests for MetadataTypeWriter that call three of its non-public methods through reflection:
 * write, writeAttributes and writeObject. Inputs are Mockito mocks whose stubbed answers pick the
 * shapes fed in; the assertions only check non-null arguments, so each test passes exactly when
 * the reflective call completes without throwing.
 */
package org.mule.datasense.impl.phases;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.Stack;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.util.MetadataTypeWriter;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;

@RunWith(MockitoJUnitRunner.class)
public class MetadataTypeWriterTest {

  /**
   * Package-private and recreated by setup before each test, so state such as typeStack does not
   * carry over.
   */
  MetadataTypeWriter metadataTypeWriter;

  @Before
  public void setup() {
    metadataTypeWriter = new MetadataTypeWriter();
  }

  /**
   * The writer's typeStack is replaced by a stack already holding the same type that write is then
   * called with.
   */
  @Test
  public void testWrite() throws NoSuchMethodException, NoSuchFieldException, IllegalAccessException, InvocationTargetException {
    MetadataType metadataType =  mock(MetadataType.class);
    Stack<MetadataType> stack = new Stack<>();
    stack.push(metadataType);

    Method method = MetadataTypeWriter.class.getDeclaredMethod("write", MetadataType.class);
    method.setAccessible(true);
    // The field is found by its exact name "typeStack", so renaming it fails here with
    // NoSuchFieldException.
    Field field = MetadataTypeWriter.class.getDeclaredField("typeStack");
    field.setAccessible(true);
    field.set(metadataTypeWriter, stack);

    method.invoke(metadataTypeWriter, metadataType);

    assertNotNull(metadataType);
  }

  /**
   * One attribute whose key reports neither isName nor isPattern, with a bare mocked value, is
   * passed to writeAttributes.
   */
  @Test
  public void testWriteAttributes() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    ObjectKeyType objectKeyType = mock(ObjectKeyType.class);
    AttributeFieldType attributeFieldType = mock(AttributeFieldType.class);
    when(objectKeyType.getAttributes()).thenReturn(Arrays.asList(attributeFieldType));
    when(attributeFieldType.getKey()).thenReturn(mock(AttributeKeyType.class));
    when(attributeFieldType.getKey().isName()).thenReturn(false);
    when(attributeFieldType.getKey().isPattern()).thenReturn(false);
    when(attributeFieldType.getValue()).thenReturn(mock(MetadataType.class));

    Method method = MetadataTypeWriter.class.getDeclaredMethod("writeAttributes", ObjectKeyType.class);
    method.setAccessible(true);
    method.invoke(metadataTypeWriter, objectKeyType);

    assertNotNull(objectKeyType);
  }
  @Test
  public void testWriteObject() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    ObjectType objectType = mock(ObjectType.class);
    Method method = MetadataTypeWriter.class.getDeclaredMethod("writeObject", ObjectType.class);
    method.setAccessible(true);

    // The object is ordered and has one repeated field keyed by the pattern "abc", plus an open
    // restriction type.
    when(objectType.isOrdered()).thenReturn(true);
    ObjectFieldType fieldType = mock(ObjectFieldType.class);
    ObjectKeyType keyType = mock(ObjectKeyType.class);
    when(fieldType.getKey()).thenReturn(keyType);
    when(objectType.getFields()).thenReturn(Arrays.asList(fieldType));
    when(keyType.isPattern()).thenReturn(true);
    when(keyType.getPattern()).thenReturn(Pattern.compile("abc"));
    when(fieldType.isRepeated()).thenReturn(true);
    when(objectType.getOpenRestriction()).thenReturn(Optional.of(mock(MetadataType.class)));
    when(fieldType.getValue()).thenReturn(mock(MetadataType.class));

    // Any exception thrown inside writeObject arrives wrapped in InvocationTargetException and
    // fails the test.
    method.invoke(metadataTypeWriter, objectType);

    assertNotNull(metadataTypeWriter);
  }
}
