package org.mule.datasense.declarations.loader;

import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.common.util.Notifier;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.ast.api.ComponentAst;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What a type declaration loader works with: the component the declaration is for (may be null), the catalog its type
 * expressions refer to and the notifier that hears about the parts that cannot be resolved.
 */
public class TypeDeclarationLoaderContext {

    private static final Logger logger = LoggerFactory.getLogger(TypeDeclarationLoaderContext.class);

    private final ComponentAst componentModel;
    private final TypesCatalog typesCatalog;
    private final Notifier notifier;

    /**
     * Reports go to the log.
     */
    public TypeDeclarationLoaderContext(ComponentAst componentModel, TypesCatalog typesCatalog) {
        this(componentModel, typesCatalog, new Notifier() {

            @Override
            public void reportWarning(I18nMessage message) {
                logger.warn(message.getMessage());
            }

            @Override
            public void reportError(I18nMessage message) {
                logger.error(message.getMessage());
            }

            @Override
            public void reportFatalError(I18nMessage message) {
                logger.error(message.getMessage());
            }
        });
    }

    public TypeDeclarationLoaderContext(ComponentAst componentModel, TypesCatalog typesCatalog, Notifier notifier) {
        this.componentModel = componentModel;
        this.typesCatalog = typesCatalog;
        this.notifier = notifier;
    }

    public ComponentAst getComponentModel() {
        return componentModel;
    }

    public TypesCatalog getTypesCatalog() {
        return typesCatalog;
    }

    public Notifier getNotifier() {
        return notifier;
    }
}
