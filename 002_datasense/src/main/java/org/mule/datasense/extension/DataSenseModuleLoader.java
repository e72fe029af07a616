/*
 * Finds DataSenseModule implementations through Java's ServiceLoader, using this class's class
 * loader.
 */
package org.mule.datasense.extension;

import com.google.common.collect.ImmutableList;

import java.util.ServiceLoader;
import java.util.stream.Stream;

public class DataSenseModuleLoader {

  public Stream<DataSenseModule> loadModules() {
    final ServiceLoader<DataSenseModule> serviceLoader = ServiceLoader.load(DataSenseModule.class, getClass().getClassLoader());
    // Copying creates every provider at once, so loading errors surface here rather than while the
    // stream is read.
    return ImmutableList.copyOf(serviceLoader.iterator()).stream();
  }
}
