package org.mule.datasenseapi.api;

/**
 * Resolution over the components declared in one configuration file, named as the components'
 * locations report it.
 */
public class ConfigResolutionScope implements DataSenseResolutionScope {

  private final String fileName;

  public ConfigResolutionScope(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  @Override
  public String toString() {
    return "ConfigResolutionScope{fileName=" + fileName + "}";
  }
}
