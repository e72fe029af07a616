package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.mule.datasense.impl.model.types.EventType;
import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * The errors raised inside one scope and not handled yet. A context is open until the scope's
 * error handler is entered; errors are only thrown into open contexts.
 */
public class ErrorHandlingContext {

    private final String id;
    private final EventType argumentEventType;
    private final Set<ErrorModel> unhandledErrors = new LinkedHashSet<>();
    private boolean open = true;

    public ErrorHandlingContext(String id) {
        this(id, null);
    }

    /**
     * @param argumentEventType the event the scope received, which is also what its error handler
     *        starts from
     */
    public ErrorHandlingContext(String id, EventType argumentEventType) {
        this.id = id;
        this.argumentEventType = argumentEventType;
    }

    public String getId() {
        return id;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    public Optional<EventType> getArgumentEventType() {
        return Optional.ofNullable(argumentEventType);
    }

    /**
     * A copy, in the order the errors were raised.
     */
    public Set<ErrorModel> getUnhandledErrors() {
        return new LinkedHashSet<>(unhandledErrors);
    }

    public void union(Set<ErrorModel> errorModels) {
        unhandledErrors.addAll(errorModels);
    }

    /**
     * Removes the errors the matcher accepts.
     */
    public void handle(ErrorMatcher errorMatcher) {
        unhandledErrors.removeIf(errorMatcher::matches);
    }

    @Override
    public String toString() {
        return id + (open ? "" : "(closed)") + unhandledErrors;
    }
}
