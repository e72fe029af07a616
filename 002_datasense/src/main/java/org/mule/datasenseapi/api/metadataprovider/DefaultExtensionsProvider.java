package org.mule.datasenseapi.api.metadataprovider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;

/**
 * A fixed set of extension models, copied when the provider is built.
 */
public class DefaultExtensionsProvider implements ExtensionsProvider {

  private final Set<ExtensionModel> extensions;

  public DefaultExtensionsProvider(Set<ExtensionModel> extensions) {
    this.extensions = Collections.unmodifiableSet(new LinkedHashSet<>(extensions));
  }

  @Override
  public Set<ExtensionModel> getExtensions() {
    return extensions;
  }
}
