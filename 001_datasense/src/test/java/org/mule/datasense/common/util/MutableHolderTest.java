/*
 * Unit tests for the optional slot in MutableHolder. A new holder reports an empty Optional,
 * setValue makes the value readable through getValue, and setting null empties it again. Each test
 * builds its own holder, so no state is shared between them.
 */
package org.mule.datasense.common.util;

import java.util.Optional;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;

@RunWith(JUnit4.class)
public class MutableHolderTest {

  @Test
  public void testInitialValueIsEmpty() {
    MutableHolder<String> holder = new MutableHolder<>();
    Optional<String> value = holder.getValue();

    Assert.assertFalse("Initial value should be empty", value.isPresent());
  }

  @Test
  public void testSetAndGetValue() {
    MutableHolder<Integer> holder = new MutableHolder<>();
    holder.setValue(42);

    Optional<Integer> value = holder.getValue();

    Assert.assertTrue("Value should be present after setting", value.isPresent());
    Assert.assertEquals("Value should match what was set", Integer.valueOf(42), value.get());
  }

  @Test
  public void testSetNullValue() {
    MutableHolder<Integer> holder = new MutableHolder<>();
    holder.setValue(42);

    // Overwriting the earlier 42 with null must leave getValue empty, so null clears the holder.
    holder.setValue(null);

    Optional<Integer> value = holder.getValue();
    Assert.assertFalse("Value should be empty after setting to null", value.isPresent());
  }

  @Test
  public void testWithDifferentTypes() {
    // Test with String type
    MutableHolder<String> stringHolder = new MutableHolder<>();
    stringHolder.setValue("test");
    // get() is called directly because the value was just set; an empty Optional here would throw
    // NoSuchElementException and fail the test.
    Assert.assertEquals("test", stringHolder.getValue().get());

    // Test with Boolean type
    MutableHolder<Boolean> booleanHolder = new MutableHolder<>();
    booleanHolder.setValue(true);
    Assert.assertEquals(Boolean.TRUE, booleanHolder.getValue().get());
  }
}
