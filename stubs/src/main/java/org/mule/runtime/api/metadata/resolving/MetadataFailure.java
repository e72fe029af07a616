/*
 * Stand-in for the host runtime's metadata failure.
 * Written from this project's own calls.
 */
package org.mule.runtime.api.metadata.resolving;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;

public class MetadataFailure {

    private final String message;
    private final String reason;
    private final FailureCode failureCode;
    private final MetadataComponent failingComponent;
    private final String failingElement;

    protected MetadataFailure(String message, String reason, FailureCode failureCode,
                              MetadataComponent failingComponent, String failingElement) {
        this.message = message;
        this.reason = reason;
        this.failureCode = failureCode;
        this.failingComponent = failingComponent;
        this.failingElement = failingElement;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    public FailureCode getFailureCode() {
        return failureCode;
    }

    public MetadataComponent getFailingComponent() {
        return failingComponent;
    }

    public Optional<String> getFailingElement() {
        return Optional.ofNullable(failingElement);
    }

    public static class Builder {

        private final String message;
        private final String reason;

        protected Builder(String message, String reason) {
            this.message = message;
            this.reason = reason;
        }

        /**
         * The message is the exception's message, the reason its stack trace.
         */
        public static Builder newFailure(Exception exception) {
            StringWriter stackTrace = new StringWriter();
            exception.printStackTrace(new PrintWriter(stackTrace));
            return new Builder(exception.getMessage(), stackTrace.toString());
        }

        /**
         * @return a failure of the whole component
         */
        public MetadataFailure onComponent() {
            // Always gives code UNKNOWN and no failing element, because this stub's builder cannot
            // set either, unlike the runtime's builder, which can also set a failure code and a
            // failing parameter or key.
            return new MetadataFailure(message, reason, FailureCode.UNKNOWN, MetadataComponent.COMPONENT, null);
        }
    }
}
