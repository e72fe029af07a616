/*
 * Exercises AstNotification's reporting methods at the fatal, error, warning, info and debug
 * levels, with and without a node location, plus its hasErrors, hasWarnings and hasFatalErrors
 * queries. Neither test asserts what was recorded, so each passes as long as no call throws.
 */
package org.mule.datasense.impl.model.ast;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;

import org.junit.Test;
import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.MetadataComponent;
import org.mule.runtime.dsl.api.component.config.DefaultComponentLocation;

public class AstNotificationTest
{
    @Test
    public void test()
    {
        AstNotification astNotification = new AstNotification();

        // DefaultComponentLocation.from builds a real location from the path string, so these four
        // reports run against a concrete location rather than a mock.
        AstNodeLocation astNodeLocation = new AstNodeLocation(DefaultComponentLocation.from("/flow/processors/0"));
        // Each message is a format string with one argument naming its level, so the four reports
        // can be told apart.
        astNotification.reportFatalError(astNodeLocation, createStaticMessage("test message %s", "FATAL-ERROR"));
        astNotification.reportError(astNodeLocation, createStaticMessage("test message %s", "ERROR"));
        astNotification.reportWarning(astNodeLocation, createStaticMessage("test message %s", "WARNING"));
        astNotification.reportInfo(astNodeLocation, createStaticMessage("test message %s", "INFO"));
    }

    @Test
    public void testGenericMethods()
    {
        AstNotification astNotification = new AstNotification();
        astNotification.reportFatalError(mock(I18nMessage.class));
        // The longer overloads also take a FailureCode, a MetadataComponent, a plain string and a
        // second message. Every value here is either a mock or a fixed constant.
        astNotification.reportFatalError(mock(AstNodeLocation.class), mock(I18nMessage.class), FailureCode.CONNECTION_FAILURE,
                                         MetadataComponent.COMPONENT, "abc", mock(I18nMessage.class));

        astNotification.reportError(mock(I18nMessage.class));
        astNotification.reportError(mock(AstNodeLocation.class), mock(I18nMessage.class), FailureCode.CONNECTION_FAILURE,
                                    MetadataComponent.COMPONENT, "abc", mock(I18nMessage.class));

        astNotification.reportWarning(mock(I18nMessage.class));
        astNotification.reportWarning(mock(AstNodeLocation.class), mock(I18nMessage.class), FailureCode.CONNECTION_FAILURE,
                                      MetadataComponent.COMPONENT, "abc", mock(I18nMessage.class));

        astNotification.reportInfo(mock(I18nMessage.class));
        astNotification.reportDebug(mock(I18nMessage.class));
        astNotification.reportDebug(mock(AstNodeLocation.class), mock(I18nMessage.class));

        // The query results are discarded; these calls only show that the queries run after
        // reports of each kind.
        astNotification.hasErrors();
        astNotification.hasWarnings();
        astNotification.hasFatalErrors();

        assertNotNull(astNotification);
    }
}
