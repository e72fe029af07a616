/*
 * Unit tests for ErrorHandlingContext. They check that a new context starts open with no unhandled
 * errors and holds an argument event type only when one is passed in. They also check that union
 * adds errors to the unhandled set, handle removes the ones a matcher accepts, and close marks the
 * context as no longer open. The setup method builds a fresh context before each test, and one
 * test replaces it with its own.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.model.types.EventType;
import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * The silent runner still injects the mocks but does not fail a test over stubbing it never uses,
 * so mocks left unused in some tests cause no errors.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ErrorHandlingContextTest {

  private ErrorHandlingContext context;

  @Mock
  private EventType eventType;

  @Mock
  private ErrorModel errorModel1;

  @Mock
  private ErrorModel errorModel2;

  @Mock
  private ErrorMatcher errorMatcher;

  @Before
  public void setup() {
    // The context is built with a name and the mocked event type, so the first test can check that
    // the same instance comes back from getArgumentEventType.
    context = new ErrorHandlingContext("testContext", eventType);
  }

  @Test
  public void testCreationWithEventType() {
    assertNotNull(context);
    assertTrue(context.isOpen());
    assertTrue(context.getArgumentEventType().isPresent());
    assertEquals(eventType, context.getArgumentEventType().get());
    assertTrue(context.getUnhandledErrors().isEmpty());
  }

  @Test
  public void testCreationWithoutEventType() {
    // The one-argument constructor is used here, so the Optional from getArgumentEventType must be
    // empty while the context is still open.
    context = new ErrorHandlingContext("testContext");
    assertNotNull(context);
    assertTrue(context.isOpen());
    assertFalse(context.getArgumentEventType().isPresent());
    assertTrue(context.getUnhandledErrors().isEmpty());
  }

  @Test
  public void testUnionErrors() {
    // Mockito mocks compare by identity, so the two mocks are distinct members and the set size of
    // 2 is the count the test expects.
    Set<ErrorModel> errors = new HashSet<>();
    errors.add(errorModel1);
    errors.add(errorModel2);
    context.union(errors);
    assertEquals(2, context.getUnhandledErrors().size());
    assertTrue(context.getUnhandledErrors().contains(errorModel1));
    assertTrue(context.getUnhandledErrors().contains(errorModel2));
  }

  @Test
  public void testHandleErrors() {
    Set<ErrorModel> errors = new HashSet<>();
    errors.add(errorModel1);
    errors.add(errorModel2);
    context.union(errors);
    // The matcher accepts only errorModel1, so handle should drop it and leave errorModel2, taking
    // the set from 2 errors to 1.
    when(errorMatcher.matches(errorModel1)).thenReturn(true);
    when(errorMatcher.matches(errorModel2)).thenReturn(false);
    context.handle(errorMatcher);
    assertEquals(1, context.getUnhandledErrors().size());
    assertFalse(context.getUnhandledErrors().contains(errorModel1));
    assertTrue(context.getUnhandledErrors().contains(errorModel2));
  }

  @Test
  public void testClose() {
    // A context is open as soon as it is built, before any call to close.
    assertTrue(context.isOpen());
    context.close();
    assertFalse(context.isOpen());
  }
}
