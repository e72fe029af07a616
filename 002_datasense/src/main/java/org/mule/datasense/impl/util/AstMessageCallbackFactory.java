/*
 * Creates expression language message callbacks that turn warnings and errors into notifications
 * on a single node.
 */
package org.mule.datasense.impl.util;

import org.mule.datasense.impl.model.ast.AstNodeLocation;
import org.mule.datasense.impl.model.ast.AstNotification;
import org.mule.datasense.impl.model.reporting.NotificationMessages;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Reports the warnings and errors of an expression as notifications at the node's location,
 * quoting the expression.
 */
public class AstMessageCallbackFactory implements MessageCallbackFactory {

    /**
     * Shared by every callback this factory creates, so all of them report to the same sink and at
     * the same place.
     */
    private final AstNotification astNotification;
    private final AstNodeLocation astNodeLocation;

    public AstMessageCallbackFactory(AstNotification astNotification, AstNodeLocation astNodeLocation) {
        this.astNotification = astNotification;
        this.astNodeLocation = astNodeLocation;
    }

    /**
     * Each callback captures the expression it was created for, so every message it reports names
     * that expression.
     */
    @Override
    public ExpressionLanguageMetadataService.MessageCallback createMessageCallback(String expression) {
        return new ExpressionLanguageMetadataService.MessageCallback() {

            // The message location is ignored: every warning is placed at the node's location, not
            // at a position inside the expression.
            @Override
            public void warning(String message, ExpressionLanguageMetadataService.MessageLocation messageLocation) {
                astNotification.reportWarning(astNodeLocation,
                                              NotificationMessages.MSG_SCRIPTING_LANGUAGE_WARNING(expression, message));
            }

            // Errors are handled like warnings, with the location ignored, but they are reported
            // as errors.
            @Override
            public void error(String message, ExpressionLanguageMetadataService.MessageLocation messageLocation) {
                astNotification.reportError(astNodeLocation,
                                            NotificationMessages.MSG_SCRIPTING_LANGUAGE_ERROR(expression, message));
            }
        };
    }
}
