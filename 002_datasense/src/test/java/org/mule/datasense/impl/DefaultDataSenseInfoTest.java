/*
 * Checks that DefaultDataSenseInfo hands back, through its accessors, the values given to its
 * fourteen-argument constructor. A fresh instance is built before every test from separate
 * MetadataType mocks, so an equality check shows which constructor slot an accessor reads. Three
 * accessors have no slot of their own and are checked against the slot they reuse. Every accessor
 * tested here except getLocation wraps its value in an Optional, so those tests assert presence
 * before comparing.
 */
package org.mule.datasense.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.DataSenseElementInfo;
import org.mule.datasenseapi.api.notifications.DataSenseNotification;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

@RunWith(MockitoJUnitRunner.class)
public class DefaultDataSenseInfoTest {

  /**
   * Each MetadataType mock is its own instance with identity equality, so assertEquals fails if an
   * accessor returns a neighbouring argument.
   */
  @Mock
  private Location mockLocation;
  @Mock
  private OperationModel mockOperationModel;
  @Mock
  private SourceModel mockSourceModel;
  @Mock
  private MetadataType mockInput;
  @Mock
  private MetadataType mockOutput;
  @Mock
  private MetadataType mockIncoming;
  @Mock
  private MetadataType mockExpected;
  @Mock
  private MetadataType mockResult;
  @Mock
  private MetadataType mockExpectedInput;

  private DefaultDataSenseInfo dataSenseInfo;

  @Before
  public void setUp() {
    // Fills the @Mock fields before they are read in the constructor call below.
    MockitoAnnotations.initMocks(this);
    // Arrays.asList gives a fixed-size list of two messages, while the notification list and the
    // three maps start empty.
    List<String> messages = Arrays.asList("Message 1", "Message 2");
    List<DataSenseNotification> notifications = new ArrayList<>();
    Map<Location, DataSenseElementInfo> componentInfo = new HashMap<>();
    Map<String, MetadataType> globalBindings = new HashMap<>();
    Map<String, MetadataType> functionBindings = new HashMap<>();

    // Argument order must match the constructor's parameter order: swapping two MetadataType
    // arguments would break the matching getter tests, since each such argument is a different
    // mock.
    dataSenseInfo = new DefaultDataSenseInfo(
        mockLocation,
        mockOperationModel,
        mockSourceModel,
        mockInput,
        mockOutput,
        mockIncoming,
        mockExpected,
        mockResult,
        mockExpectedInput,
        messages,
        notifications,
        componentInfo,
        globalBindings,
        functionBindings);
  }

  @Test
  public void testGetLocation() {
    // getLocation is compared directly, not through an Optional, so it must return the raw value
    // for this equality to hold.
    assertEquals(mockLocation, dataSenseInfo.getLocation());
  }

  @Test
  public void testGetInput() {
    // Presence is asserted first, so a missing value fails with a clear assertion instead of a
    // NoSuchElementException from get().
    assertTrue(dataSenseInfo.getInput().isPresent());
    assertEquals(mockInput, dataSenseInfo.getInput().get());
  }

  @Test
  public void testGetOutput() {
    assertTrue(dataSenseInfo.getOutput().isPresent());
    assertEquals(mockOutput, dataSenseInfo.getOutput().get());
  }

  @Test
  public void testGetIncoming() {
    assertTrue(dataSenseInfo.getIncoming().isPresent());
    assertEquals(mockIncoming, dataSenseInfo.getIncoming().get());
  }

  @Test
  public void testGetExpected() {
    assertTrue(dataSenseInfo.getExpected().isPresent());
    assertEquals(mockExpected, dataSenseInfo.getExpected().get());
  }

  @Test
  public void testGetActualInput() {
    assertTrue(dataSenseInfo.getActualInput().isPresent());
    // getActualInput returns incoming
    assertEquals(mockIncoming, dataSenseInfo.getActualInput().get());
  }

  @Test
  public void testGetActualOutput() {
    assertTrue(dataSenseInfo.getActualOutput().isPresent());
    // getActualOutput returns result
    assertEquals(mockResult, dataSenseInfo.getActualOutput().get());
  }

  @Test
  public void testGetExpectedInput() {
    assertTrue(dataSenseInfo.getExpectedInput().isPresent());
    assertEquals(mockExpectedInput, dataSenseInfo.getExpectedInput().get());
  }

  @Test
  public void testGetExpectedOutput() {
    assertTrue(dataSenseInfo.getExpectedOutput().isPresent());
    // getExpectedOutput returns expected
    assertEquals(mockExpected, dataSenseInfo.getExpectedOutput().get());
  }

  @Test
  public void testGetResult() {
    assertTrue(dataSenseInfo.getResult().isPresent());
    assertEquals(mockResult, dataSenseInfo.getResult().get());
  }

  @Test
  public void testGetOperationModel() {
    // The operation model comes back through an Optional, unlike the location.
    assertTrue(dataSenseInfo.getOperationModel().isPresent());
    assertEquals(mockOperationModel, dataSenseInfo.getOperationModel().get());
  }

}
