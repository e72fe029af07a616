/*
 * Stand-in for the host runtime's internationalized message.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.i18n;

public interface I18nMessage {

    String getMessage();
}
