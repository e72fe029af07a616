/*
 * Unit tests for the static helpers in ErrorHandlingUtils. Strings of the form namespace, colon,
 * type are parsed into an ErrorModel or a QName. A string with no colon gets an empty namespace,
 * and an empty or null string gives an empty Optional. getErrorCodes lists an error's codes from
 * the error itself up through its parents. A comma-separated list becomes a composite matcher, and
 * a set of errors becomes an object metadata type that describes an error value. Models are built
 * through ErrorModelBuilder rather than mocked, so parent links and fields are real.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.error.ErrorModelBuilder;

public class ErrorHandlingUtilsTest {

  @Test
  public void testCreateErrorModel() {
    // The text before the colon becomes the namespace and the text after it becomes the type, so
    // NAMESPACE:ERROR gives namespace NAMESPACE and type ERROR.
    Optional<ErrorModel> result = ErrorHandlingUtils.createErrorModel("NAMESPACE:ERROR");
    assertTrue(result.isPresent());
    assertEquals("ERROR", result.get().getType());
    assertEquals("NAMESPACE", result.get().getNamespace());

    // With no colon the whole string is the type, and the namespace is the empty string rather
    // than null.
    result = ErrorHandlingUtils.createErrorModel("ERROR");
    assertTrue(result.isPresent());
    assertEquals("ERROR", result.get().getType());
    assertEquals("", result.get().getNamespace());

    // Empty and null input both give an empty Optional instead of throwing.
    result = ErrorHandlingUtils.createErrorModel("");
    assertFalse(result.isPresent());

    result = ErrorHandlingUtils.createErrorModel(null);
    assertFalse(result.isPresent());
  }

  @Test
  public void testCreateErrorCode() {
    // The same split is used for QName, with the namespace going into the namespace URI, not the
    // prefix.
    Optional<QName> result = ErrorHandlingUtils.createErrorCode("NAMESPACE:ERROR");
    assertTrue(result.isPresent());
    assertEquals("ERROR", result.get().getLocalPart());
    assertEquals("NAMESPACE", result.get().getNamespaceURI());

    result = ErrorHandlingUtils.createErrorCode("ERROR");
    assertTrue(result.isPresent());
    assertEquals("ERROR", result.get().getLocalPart());
    assertEquals("", result.get().getNamespaceURI());

    result = ErrorHandlingUtils.createErrorCode("");
    assertFalse(result.isPresent());

    result = ErrorHandlingUtils.createErrorCode(null);
    assertFalse(result.isPresent());
  }

  @Test
  public void testGetErrorCodes() {
    // newError takes the type first and the namespace second, so this model has type PARENT in
    // namespace PARENT_NS.
    ErrorModel parentError = ErrorModelBuilder.newError("PARENT", "PARENT_NS").build();
    ErrorModel childError = ErrorModelBuilder.newError("CHILD", "CHILD_NS").withParent(parentError).build();

    // The codes run from the child up to its parent: CHILD_NS:CHILD at index 0, then
    // PARENT_NS:PARENT at index 1.
    List<QName> result = ErrorHandlingUtils.getErrorCodes(childError);
    assertEquals(2, result.size());
    assertEquals(new QName("CHILD_NS", "CHILD"), result.get(0));
    assertEquals(new QName("PARENT_NS", "PARENT"), result.get(1));
  }

  @Test
  public void testCreateErrorMatcher() {
    // The names are separated by a comma and a space, and three of them must give a
    // CompositeErrorMatcher rather than a single matcher.
    ErrorMatcher matcher = ErrorHandlingUtils.createErrorMatcher("ERROR1, ERROR2, ERROR3");
    assertTrue(matcher instanceof CompositeErrorMatcher);

    CompositeErrorMatcher compositeMatcher = (CompositeErrorMatcher) matcher;
    // Only the cast result is checked here; the inner matchers and their behaviour are not.
    assertNotEquals(compositeMatcher, null);
  }

  @Test
  public void testErrorType() {
    Set<ErrorModel> errors = new HashSet<>();
    errors.add(ErrorModelBuilder.newError("ERROR1", "NS1").build());
    errors.add(ErrorModelBuilder.newError("ERROR2", "NS2").build());

    // Whatever errors go in, the result must be an object type with description,
    // detailedDescription and errorType fields.
    MetadataType result = ErrorHandlingUtils.errorType(errors);
    assertTrue(result instanceof ObjectType);

    ObjectType objectType = (ObjectType) result;
    assertTrue(objectType.getFields().stream().anyMatch(f -> f.getKey().getName().getLocalPart().equals("description")));
    assertTrue(objectType.getFields().stream()
        .anyMatch(f -> f.getKey().getName().getLocalPart().equals("detailedDescription")));
    assertTrue(objectType.getFields().stream().anyMatch(f -> f.getKey().getName().getLocalPart().equals("errorType")));

    // The errorType field's value is cast to ObjectType, so a value of any other kind makes the
    // test fail with a ClassCastException.
    Optional<ObjectType> errorTypeField = objectType.getFields().stream()
        .filter(f -> f.getKey().getName().getLocalPart().equals("errorType"))
        .map(f -> (ObjectType) f.getValue())
        .findFirst();

    assertTrue(errorTypeField.isPresent());
    ObjectType errorType = errorTypeField.get();

    // The nested errorType object must itself have namespace and identifier fields.
    assertTrue(errorType.getFields().stream().anyMatch(f -> f.getKey().getName().getLocalPart().equals("namespace")));
    assertTrue(errorType.getFields().stream().anyMatch(f -> f.getKey().getName().getLocalPart().equals("identifier")));
  }

}
