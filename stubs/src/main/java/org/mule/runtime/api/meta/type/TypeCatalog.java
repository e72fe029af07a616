/*
 * Stand-in for the host runtime's catalog of the types declared by extensions.
 * Written from this project's own calls.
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

    /**
     * The catalog of the types that the given extensions declare.
     */
    static TypeCatalog getDefault(Set<ExtensionModel> extensionModels) {
        return typeId -> extensionModels.stream().filter(extension -> extension.getTypes().containsKey(typeId))
                .map(ExtensionModel::getName).findFirst();
    }
}
