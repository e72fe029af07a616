/*
 * Stand-in for the host's context handed to an extension-model loader while it declares an extension.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.loader;

import org.mule.runtime.api.meta.model.declaration.fluent.ExtensionDeclarer;

public class ExtensionLoadingContext {

    private final ExtensionDeclarer extensionDeclarer = new ExtensionDeclarer();

    public ExtensionDeclarer getExtensionDeclarer() {
        return extensionDeclarer;
    }
}
