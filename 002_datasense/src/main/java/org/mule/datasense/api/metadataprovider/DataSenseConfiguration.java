/*
 * Mutable holder for a single flag, key enrichment, which is false until it is set.
 */
package org.mule.datasense.api.metadataprovider;

public class DataSenseConfiguration {

  private boolean keyEnrichment;

  public boolean isKeyEnrichment() {
    return this.keyEnrichment;
  }

  public void setKeyEnrichment(boolean keyEnrichment) {
    this.keyEnrichment = keyEnrichment;
  }
}
