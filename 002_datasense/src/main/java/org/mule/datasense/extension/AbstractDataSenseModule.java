/*
 * Base module that stores a name fixed at construction and returns it.
 */
package org.mule.datasense.extension;

public class AbstractDataSenseModule implements DataSenseModule {

  private final String name;

  public AbstractDataSenseModule(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
