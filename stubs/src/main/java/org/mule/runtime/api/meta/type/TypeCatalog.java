/*
 * Stand-in for the host runtime's catalog of the types declared by extensions.
 * Written from this project's own calls. The extension models here do not list their declared types, so no type
 * has a declaring extension.
 */
package org.mule.runtime.api.meta.type;

import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;

public interface TypeCatalog {

    /**
     * @return the name of the extension that declares the type
     */
    Optional<String> getDeclaringExtension(String typeId);

    static TypeCatalog getDefault(Set<ExtensionModel> extensionModels) {
        return typeId -> Optional.empty();
    }
}
