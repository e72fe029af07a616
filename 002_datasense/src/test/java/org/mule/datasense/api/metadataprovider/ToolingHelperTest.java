/*
 * Calls the static `ToolingHelper.resolveTypeBindings` with a mocked event metadata type and two
 * binding maps, and checks only that a `TypeBindings` object comes back. The maps are recreated
 * before each test.
 */
package org.mule.datasense.api.metadataprovider;

import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.TypeBindings;

@RunWith(MockitoJUnitRunner.class)
public class ToolingHelperTest {

  @Mock
  private MetadataType mockMuleEventMetadataType;

  private Map<String, MetadataType> globalBindings;
  private Map<String, MetadataType> functionBindings;

  @Before
  public void setUp() {
    MockitoAnnotations.initMocks(this);
    // Both maps stay empty, so the call receives no global or function entries and the test covers
    // the case with only the event type.
    globalBindings = new HashMap<>();
    functionBindings = new HashMap<>();
  }

  @Test
  public void testResolveTypeBindings_AllParametersNonNull() {
    // Act
    TypeBindings result = ToolingHelper.resolveTypeBindings(mockMuleEventMetadataType, globalBindings, functionBindings);

    // Assert
    assertNotNull(result);
  }
}
