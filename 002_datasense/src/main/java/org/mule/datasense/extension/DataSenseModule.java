/*
 * A named module that DataSenseModuleLoader discovers at runtime.
 */
package org.mule.datasense.extension;

public interface DataSenseModule {

  String getName();

}
