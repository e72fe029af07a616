/*
 * Exercises the `keyEnrichment` flag of `DataSenseConfiguration`: a new instance reports false,
 * and the setter changes what the getter reports in both directions. Each test builds its own
 * instance, so no state passes between tests.
 */
package org.mule.datasense.api.metadataprovider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataSenseConfigurationTest {

  @Test
  public void testDefaultKeyEnrichmentValue() {
    DataSenseConfiguration config = new DataSenseConfiguration();
    assertFalse(config.isKeyEnrichment());
  }

  @Test
  public void testSetKeyEnrichmentTrue() {
    DataSenseConfiguration config = new DataSenseConfiguration();
    config.setKeyEnrichment(true);
    assertTrue(config.isKeyEnrichment());
  }

  @Test
  public void testSetKeyEnrichmentFalse() {
    DataSenseConfiguration config = new DataSenseConfiguration();
    config.setKeyEnrichment(false);
    assertFalse(config.isKeyEnrichment());
  }

  @Test
  public void testToggleKeyEnrichment() {
    DataSenseConfiguration config = new DataSenseConfiguration();
    config.setKeyEnrichment(true);
    assertTrue(config.isKeyEnrichment());
    // Setting false after true shows the flag is actually overwritten, not merely switched on
    // once.
    config.setKeyEnrichment(false);
    assertFalse(config.isKeyEnrichment());
  }
}
