/*
 * Stand-in for the host runtime's message factory.
 * Written from this project's own calls: formats like String.format, text as is when there are no arguments.
 */
package org.mule.runtime.api.i18n;

public class I18nMessageFactory {

    public static I18nMessage createStaticMessage(String message, Object... args) {
        String text = args == null || args.length == 0 || message == null ? message : String.format(message, args);
        return new StaticMessage(text);
    }

    private static class StaticMessage implements I18nMessage {

        private final String message;

        StaticMessage(String message) {
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
