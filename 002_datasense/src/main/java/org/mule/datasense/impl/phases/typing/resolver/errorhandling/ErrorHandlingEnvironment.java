package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.Set;

import org.mule.datasense.impl.model.types.EventType;
import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * A stack of error handling contexts, one per flow and per scope being typed. Errors are thrown
 * into the innermost open context; a context's unhandled errors move outwards when it is popped.
 */
public class ErrorHandlingEnvironment {

    private final Deque<ErrorHandlingContext> errorHandlingContexts = new ArrayDeque<>();

    public void pushContext(String id) {
        errorHandlingContexts.push(new ErrorHandlingContext(id));
    }

    public void pushContext(String id, EventType argumentEventType) {
        errorHandlingContexts.push(new ErrorHandlingContext(id, argumentEventType));
    }

    /**
     * The popped context's unhandled errors are added to the innermost open context left, if any.
     */
    public void popContext() {
        ErrorHandlingContext errorHandlingContext = errorHandlingContexts.pop();
        findOpenContext().ifPresent(openErrorHandlingContext -> openErrorHandlingContext
                .union(errorHandlingContext.getUnhandledErrors()));
    }

    /**
     * The innermost context, open or not; null when there is none.
     */
    public ErrorHandlingContext getContext() {
        return errorHandlingContexts.peek();
    }

    /**
     * Closes the innermost context: its errors are now being handled, so errors raised from here
     * on belong to an enclosing context.
     */
    public void enterErrorHandling() {
        getContext().close();
    }

    /**
     * @throws IllegalStateException when no context is open
     */
    public void throwErrors(Set<ErrorModel> errorModels) {
        findOpenContext()
                .orElseThrow(() -> new IllegalStateException("No open error handling context to throw errors into."))
                .union(errorModels);
    }

    public void handleErrors(ErrorMatcher errorMatcher) {
        getContext().handle(errorMatcher);
    }

    private Optional<ErrorHandlingContext> findOpenContext() {
        return errorHandlingContexts.stream().filter(ErrorHandlingContext::isOpen).findFirst();
    }
}
