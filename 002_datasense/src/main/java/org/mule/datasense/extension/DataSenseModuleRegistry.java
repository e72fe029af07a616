package org.mule.datasense.extension;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The modules found on the class path when the registry is built. They are loaded once, through
 * DataSenseModuleLoader, and kept in load order.
 */
public class DataSenseModuleRegistry {

  private final List<DataSenseModule> dataSenseModules;

  public DataSenseModuleRegistry() {
    this.dataSenseModules = new DataSenseModuleLoader().loadModules().collect(Collectors.toList());
  }

  public Stream<DataSenseModule> getModules() {
    return dataSenseModules.stream();
  }
}
