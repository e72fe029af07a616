package org.mule.datasenseapi.api.metadataprovider;

import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;

/**
 * Supplies the extension models an application may use.
 */
public interface ExtensionsProvider {

  Set<ExtensionModel> getExtensions();
}
