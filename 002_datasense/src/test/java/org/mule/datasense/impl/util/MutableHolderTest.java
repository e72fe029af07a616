package org.mule.datasense.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

/**
 * The Silent runner skips Mockito's unused-stubbing checks.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class MutableHolderTest {

  @Test
  public void testDefaultConstructor() {
    // Create a MutableHolder using the default constructor
    MutableHolder<String> holder = new MutableHolder<>();
    
    // Verify that the value is empty
    java.util.Optional<String> value = holder.getValue();
    // A holder with no value returns an empty Optional, never null.
    assertFalse(value.isPresent());
  }
  
  @Test
  public void testConstructorWithValue() {
    // Create a MutableHolder with an initial value
    String testValue = "test";
    MutableHolder<String> holder = new MutableHolder<>(testValue);
    
    // Verify that the value is present and equals the initial value
    java.util.Optional<String> value = holder.getValue();
    assertTrue(value.isPresent());
    assertEquals(testValue, value.get());
  }
  
  @Test
  public void testSetValue() {
    // Create a MutableHolder with the default constructor
    MutableHolder<Integer> holder = new MutableHolder<>();
    
    // Initially, the value should be empty
    assertFalse(holder.getValue().isPresent());
    
    // Set a value and verify it's properly stored
    Integer testValue = 42;
    holder.setValue(testValue);
    
    // Verify that the value is now present and equals the set value
    java.util.Optional<Integer> value = holder.getValue();
    assertTrue(value.isPresent());
    // 42 is autoboxed, and assertEquals compares by equals, not identity.
    assertEquals(testValue, value.get());
  }
  
  @Test
  public void testSetNullValue() {
    // Create a MutableHolder with an initial value
    String testValue = "test";
    // Setting null later must empty the holder rather than store a present null.
    MutableHolder<String> holder = new MutableHolder<>(testValue);
    
    // Verify the initial value
    assertTrue(holder.getValue().isPresent());
    
    // Set a null value and verify it's properly stored
    holder.setValue(null);
    
    // Verify that the value is now empty
    assertFalse(holder.getValue().isPresent());
  }
}
