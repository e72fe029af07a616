/*
 * Unit tests for ErrorHandlingEnvironment, which keeps a stack of error-handling contexts.
 * pushContext adds a context with or without an event type, and popContext removes the top one and
 * passes its unhandled errors to the context below it. enterErrorHandling closes the current
 * context, throwErrors adds errors to it, and throwErrors raises IllegalStateException when no
 * open context is left. Each test starts from a new, empty environment.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.runtime.api.meta.model.error.ErrorModel;

public class ErrorHandlingEnvironmentTest {

  private ErrorHandlingEnvironment environment;

  @Mock
  private EventType mockEventType;

  @Mock
  private ErrorModel mockErrorModel;

  @Mock
  private ErrorMatcher mockErrorMatcher;

  @Before
  public void setUp() {
    // No Mockito runner is declared on this class, so initMocks must run first to create the @Mock
    // fields before any test uses them.
    MockitoAnnotations.initMocks(this);
    environment = new ErrorHandlingEnvironment();
  }

  @Test
  public void testPushContext() {
    environment.pushContext("testId");
    assertNotNull(environment.getContext());
  }

  @Test
  public void testPushContextWithEventType() {
    environment.pushContext("testId", mockEventType);
    assertNotNull(environment.getContext());
  }

  @Test
  public void testPopContext() {
    environment.pushContext("testId1");
    environment.pushContext("testId2");
    environment.popContext();
    assertNotNull(environment.getContext());
  }

  @Test
  public void testPopContextWithUnhandledErrors() {
    environment.pushContext("testId1");
    environment.pushContext("testId2");
    Set<ErrorModel> unhandledErrors = new HashSet<>();
    unhandledErrors.add(mockErrorModel);
    // The error goes into testId2, the top context; after the pop it must show up in testId1,
    // which proves that popping carries unhandled errors down to the enclosing context.
    environment.throwErrors(unhandledErrors);
    environment.popContext();
    assertTrue(environment.getContext().getUnhandledErrors().contains(mockErrorModel));
  }

  @Test
  public void testEnterErrorHandling() {
    environment.pushContext("testId");
    // Entering error handling closes the current context, so isOpen turns false.
    environment.enterErrorHandling();
    assertFalse(environment.getContext().isOpen());
  }

  @Test
  public void testThrowErrors() {
    environment.pushContext("testId");
    Set<ErrorModel> errorModels = new HashSet<>();
    errorModels.add(mockErrorModel);
    environment.throwErrors(errorModels);
    assertTrue(environment.getContext().getUnhandledErrors().contains(mockErrorModel));
  }

  @Test
  public void testHandleErrors() {
    environment.pushContext("testId");
    // The matcher is not stubbed, so by Mockito's default it matches nothing; the test only checks
    // that a current context is still there afterwards.
    environment.handleErrors(mockErrorMatcher);
    assertNotNull(environment.getContext());
  }

  /**
   * Even an empty set fails here, so the exception depends only on the only context being closed,
   * not on which errors are thrown.
   */
  @Test(expected = IllegalStateException.class)
  public void testFindOpenContextThrowsException() {
    environment.pushContext("testId");
    environment.enterErrorHandling();
    environment.throwErrors(new HashSet<>());
  }

  /**
   * Three nested pushes are checked only for leaving a current context; which one is on top is not
   * asserted.
   */
  @Test
  public void testMultipleContexts() {
    environment.pushContext("testId1");
    environment.pushContext("testId2");
    environment.pushContext("testId3");
    assertNotNull(environment.getContext());
  }
}
