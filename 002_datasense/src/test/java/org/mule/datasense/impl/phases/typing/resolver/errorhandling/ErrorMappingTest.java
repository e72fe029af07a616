/*
 * Unit tests for ErrorMapping, which pairs a matcher with a target ErrorModel. getErrorModel
 * returns the model it was built with, and matches passes its argument on to the matcher. The
 * create factory builds a mapping from source and target type strings only when both are non-null
 * and non-empty. In every other case it returns an empty Optional.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.error.ErrorModel;

/**
 * This runner uses strict stubs, so any stubbing a test does not use makes that test fail.
 */
@RunWith(MockitoJUnitRunner.class)
public class ErrorMappingTest {

  @Mock
  private ErrorMatcher mockErrorMatcher;

  @Mock
  private ErrorModel mockErrorModel;

  @Test
  public void testConstructorAndGetters() {
    ErrorMapping errorMapping = new ErrorMapping(mockErrorMatcher, mockErrorModel);

    assertEquals(mockErrorModel, errorMapping.getErrorModel());
  }

  @Test
  public void testMatches() {
    ErrorMapping errorMapping = new ErrorMapping(mockErrorMatcher, mockErrorModel);
    ErrorModel testErrorModel = mock(ErrorModel.class);

    // The matcher is stubbed to accept only this model, so a result of true can only come from the
    // mapping asking its matcher.
    when(mockErrorMatcher.matches(testErrorModel)).thenReturn(true);

    assertTrue(errorMapping.matches(testErrorModel));

    // verify checks by default for exactly one call with this argument, so matches must not call
    // the matcher twice.
    verify(mockErrorMatcher).matches(testErrorModel);
  }

  @Test
  public void testCreateWithValidInput() {
    String sourceType = "sourceType";
    String targetType = "targetType";

    // Both names have no colon, and the test only checks that an error model was produced, not its
    // type or namespace.
    Optional<ErrorMapping> result = ErrorMapping.create(sourceType, targetType);

    assertTrue(result.isPresent());
    assertNotNull(result.get().getErrorModel());
  }

  @Test
  public void testCreateWithNullSourceType() {
    String sourceType = null;
    String targetType = "targetType";

    // A null source type gives an empty Optional, not an exception.
    Optional<ErrorMapping> result = ErrorMapping.create(sourceType, targetType);

    assertFalse(result.isPresent());
  }

  @Test
  public void testCreateWithEmptySourceType() {
    String sourceType = "";
    String targetType = "targetType";

    // An empty source string is rejected the same way as null.
    Optional<ErrorMapping> result = ErrorMapping.create(sourceType, targetType);

    assertFalse(result.isPresent());
  }

  @Test
  public void testCreateWithNullTargetType() {
    String sourceType = "sourceType";
    String targetType = null;

    // A null target type alone is enough to give an empty Optional.
    Optional<ErrorMapping> result = ErrorMapping.create(sourceType, targetType);

    assertFalse(result.isPresent());
  }

  @Test
  public void testCreateWithEmptyTargetType() {
    String sourceType = "sourceType";
    String targetType = "";

    // An empty target string is rejected just like a null one.
    Optional<ErrorMapping> result = ErrorMapping.create(sourceType, targetType);

    assertFalse(result.isPresent());
  }

}
