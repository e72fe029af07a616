/*
 * Stand-in for the host runtime's DSL resolving context (the extensions known to the application).
 * Written from this project's own calls; exactly the four abstract members the project implements.
 */
package org.mule.runtime.api.dsl;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.type.TypeCatalog;

public interface DslResolvingContext {

    Optional<ExtensionModel> getExtension(String name);

    Optional<ExtensionModel> getExtensionForType(String typeId);

    Set<ExtensionModel> getExtensions();

    TypeCatalog getTypeCatalog();

    /**
     * A context over the given extensions, looked up by name.
     */
    static DslResolvingContext getDefault(Set<ExtensionModel> extensionModels) {
        Set<ExtensionModel> extensions = Collections.unmodifiableSet(new LinkedHashSet<>(extensionModels));
        TypeCatalog typeCatalog = TypeCatalog.getDefault(extensions);
        return new DslResolvingContext() {

            @Override
            public Optional<ExtensionModel> getExtension(String name) {
                return extensions.stream().filter(extension -> Objects.equals(extension.getName(), name)).findFirst();
            }

            @Override
            public Optional<ExtensionModel> getExtensionForType(String typeId) {
                return typeCatalog.getDeclaringExtension(typeId).flatMap(this::getExtension);
            }

            @Override
            public Set<ExtensionModel> getExtensions() {
                return extensions;
            }

            @Override
            public TypeCatalog getTypeCatalog() {
                return typeCatalog;
            }
        };
    }
}
