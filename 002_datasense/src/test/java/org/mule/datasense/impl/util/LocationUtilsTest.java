package org.mule.datasense.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.component.location.LocationPart;

@RunWith(MockitoJUnitRunner.class)
public class LocationUtilsTest {

  /**
   * Only the last two tests stub this mock. The others build real Location instances through the
   * builder.
   */
  @Mock
  private Location mockLocation;

  @Test
  public void testIsFlowReturnsTrueForEmptyLocation() {
    // Create a location with only a global name and no parts
    Location location = Location.builder().globalName("myFlow").build();

    // Verify that isFlow returns true
    assertTrue(LocationUtils.isFlow(location));
  }

  @Test
  public void testIsFlowReturnsFalseForNonEmptyLocation() {
    // Create a location with a global name and additional parts
    Location location = Location.builder()
        .globalName("myFlow")
        .addProcessorsPart()
        .addIndexPart(0)
        .build();

    // Verify that isFlow returns false
    assertFalse(LocationUtils.isFlow(location));
  }

  @Test
  public void testValueOfCreatesLocationFromString() {
    // Create a string representation of a location
    String locationString = "myFlow/processors/0";

    // Call valueOf to create a Location object
    Location location = LocationUtils.valueOf(locationString);

    // Verify that the Location object is created correctly
    assertNotNull(location);
    // valueOf treats the first "/" segment as the global name. For "myFlow/processors/0" the name
    // is "myFlow", and the remaining two segments become parts.
    assertEquals("myFlow", location.getGlobalName());
    List<String> parts = location.getParts();

    // The global name is not counted among Location parts, so three segments yield two parts.
    assertEquals(2, parts.size());
    assertEquals("processors", parts.get(0));
    assertEquals("0", parts.get(1));
  }

  @Test
  public void testAsComponentLocationCreatesComponentLocation() {
    // Create a Location object
    Location location = Location.builder()
        .globalName("myFlow")
        .addProcessorsPart()
        .addIndexPart(0)
        .build();

    // Call asComponentLocation to create a ComponentLocation object
    ComponentLocation componentLocation = LocationUtils.asComponentLocation("testComponent", location);

    // Verify that the ComponentLocation object is created correctly
    assertNotNull(componentLocation);
    // Only part paths are compared. The "testComponent" name passed in is not among them.
    List<String> parts = componentLocation.getParts().stream()
        .map(LocationPart::getPartPath)
        .collect(Collectors.toList());
    // Unlike Location.getParts, ComponentLocation parts start with the global name. One name plus
    // two parts gives three.
    assertEquals(3, parts.size());
    assertEquals("myFlow", parts.get(0));
    assertEquals("processors", parts.get(1));
    assertEquals("0", parts.get(2));
  }

  /**
   * Test: asComponentLocation with name and Location reference
   * 
   * Condition: Converting a Location to a ComponentLocation with a component name
   * Expected Result: Returns a ComponentLocation with the provided name and location parts
   * Assertion: Verifies the ComponentLocation is correctly constructed
   */
  @Test
  public void testAsComponentLocation_WithNameAndLocation() {
    // Setup
    String name = "testName";
    // The result's parts come from exactly these two stubbed values, with the global name first.
    when(mockLocation.getGlobalName()).thenReturn("globalName");
    when(mockLocation.getParts()).thenReturn(Arrays.asList("part1", "part2"));
    
    // Execute
    ComponentLocation result = LocationUtils.asComponentLocation(name, mockLocation);
    
    // Verify
    assertNotNull(result);
    List<LocationPart> parts = result.getParts();
    assertEquals(3, parts.size());
    assertEquals("globalName", parts.get(0).getPartPath());
    assertEquals("part1", parts.get(1).getPartPath());
    assertEquals("part2", parts.get(2).getPartPath());
  }

  /**
   * Test: asComponentLocation with null name
   * 
   * Condition: Converting a Location to a ComponentLocation with null name
   * Expected Result: Returns a ComponentLocation with null name and location parts
   * Assertion: Verifies the ComponentLocation is correctly constructed
   */
  @Test
  public void testAsComponentLocation_WithNullName() {
    // Setup
    when(mockLocation.getGlobalName()).thenReturn("globalName");
    // With a null name, only a non-null result is checked; nothing about the name is asserted.
    when(mockLocation.getParts()).thenReturn(Arrays.asList("part1", "part2"));
    
    // Execute
    ComponentLocation result = LocationUtils.asComponentLocation(null, mockLocation);
    
    // Verify
    assertNotNull(result);
  }
}
