/*
 * Module with the fixed name default-datasense-module, built on AbstractDataSenseModule.
 */
package org.mule.datasense.extension;

public class DefaultDataSenseModule extends AbstractDataSenseModule {

  public DefaultDataSenseModule() {
    super("default-datasense-module");
  }
}
