package org.mule.datasense.impl.util;

import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Creates the callback that receives the warnings and errors of typing one expression.
 */
@FunctionalInterface
public interface MessageCallbackFactory {

    ExpressionLanguageMetadataService.MessageCallback createMessageCallback(String expression);
}
