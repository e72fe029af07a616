package org.mule.datasense.common.util;

import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.i18n.I18nMessage;

/**
 * Receives the warnings and errors found while loading types and declarations. The forms with a
 * location fall back to the plain ones unless an implementation keeps the location.
 */
public interface Notifier {

    void reportWarning(I18nMessage message);

    void reportError(I18nMessage message);

    void reportFatalError(I18nMessage message);

    default void reportWarning(ComponentLocation location, I18nMessage message) {
        reportWarning(message);
    }

    default void reportError(ComponentLocation location, I18nMessage message) {
        reportError(message);
    }

    default void reportFatalError(ComponentLocation location, I18nMessage message) {
        reportFatalError(message);
    }
}
