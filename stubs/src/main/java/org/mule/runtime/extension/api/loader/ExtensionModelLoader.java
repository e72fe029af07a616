/*
 * Stand-in for the host's extension-model loader: a subclass declares the extension, the loader builds the model.
 * Written from this project's own calls.
 */
package org.mule.runtime.extension.api.loader;

import java.util.Map;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;

public abstract class ExtensionModelLoader {

    public abstract String getId();

    protected abstract void declareExtension(ExtensionLoadingContext context);

    public ExtensionModel loadExtensionModel(ClassLoader pluginClassLoader, DslResolvingContext dslResolvingContext,
                                             Map<String, Object> attributes) {
        ExtensionLoadingContext context = new ExtensionLoadingContext();
        declareExtension(context);
        return context.getExtensionDeclarer().build();
    }
}
