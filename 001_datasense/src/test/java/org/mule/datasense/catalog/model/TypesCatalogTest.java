/*
 * Exercises TypesCatalog.resolveType against hand-built TypeResolver lists, to pin down how the
 * catalog consults resolvers and what reaches the caller. Each test builds its resolvers as
 * lambdas or anonymous classes, puts them in a fixed-size list, constructs a fresh catalog and
 * calls resolveType once. The expectations are these: an empty list, or resolvers that all answer
 * empty, gives an empty Optional; a later resolver is consulted when an earlier one answers empty;
 * a TypeResolverException thrown by a resolver reaches the caller with its own message and keeps
 * later resolvers from running; and runtime exceptions from a resolver are expected to surface as
 * TypeResolverException. Atomic counters and flags record calls, because lambdas and anonymous
 * classes can only capture effectively final locals.
 */
package org.mule.datasense.catalog.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Throwables;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Test;
import org.mule.datasense.catalog.model.resolver.TypeResolver;
import org.mule.datasense.catalog.model.resolver.TypeResolverException;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultStringType;

public class TypesCatalogTest {

  @Test
  public void testEmptyResolverList() throws TypeResolverException {
    // With no resolvers to ask, the catalog is expected to return an empty Optional rather than
    // throw.
    TypesCatalog catalog = new TypesCatalog(Collections.emptyList());
    Optional<MetadataType> result = catalog.resolveType("string");

    assertFalse(result.isPresent());
  }

  @Test
  public void testResolveTypeFound() throws TypeResolverException {
    // Type
    MetadataType stringType = new DefaultStringType(MetadataFormat.JAVA, new HashMap<>());

    // Resolver
    TypeResolver testResolver = typeId -> Optional.of(stringType);

    List<TypeResolver> resolverList = Collections.singletonList(testResolver);

    // Test
    TypesCatalog catalog = new TypesCatalog(resolverList);
    // The resolver ignores the identifier, so "string" matters only as input; the catalog must
    // hand back the very instance that the single resolver produced.
    Optional<MetadataType> result = catalog.resolveType("string");

    assertTrue(result.isPresent());
    assertEquals(stringType, result.get());
  }

  @Test
  public void testResolveTypeNotFound() throws TypeResolverException {
    // Resolver
    TypeResolver testResolver = typeId -> Optional.empty();

    List<TypeResolver> resolverList = Collections.singletonList(testResolver);

    // Test
    TypesCatalog catalog = new TypesCatalog(resolverList);
    // The only resolver answers empty for any identifier, so the expected result is an empty
    // Optional, not an exception.
    Optional<MetadataType> result = catalog.resolveType("unknown");

    assertFalse(result.isPresent());
  }

  @Test(expected = TypeResolverException.class)
  public void testResolveTypeWithExceptionInLambda() throws TypeResolverException {
    // Resolver
    TypeResolver exceptionThrowingResolver = new TypeResolver() {

      @Override
      public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        // The anonymous class throws the declared checked exception straight out of resolveType,
        // and the expected attribute on the test requires that same type to reach the caller.
        throw new TypeResolverException("Exception in lambda");
      }
    };

    List<TypeResolver> resolverList = Collections.singletonList(exceptionThrowingResolver);

    // Test - Should throw TypeResolverException
    TypesCatalog catalog = new TypesCatalog(resolverList);
    catalog.resolveType("any");
  }

  @Test(expected = TypeResolverException.class)
  public void testThrowablesPropagateLineInLambda() throws TypeResolverException {
    // Variable to check if lambda was executed
    AtomicBoolean lambdaExecuted = new AtomicBoolean(false);

    // Resolver
    TypeResolver exceptionThrowingResolver = new TypeResolver() {

      @Override
      public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        // The flag is set before the throw, so the catch block can prove that the resolver really
        // ran and that the exception did not come from the catalog before any resolver was called.
        lambdaExecuted.set(true);
        throw new TypeResolverException("Test propagate in lambda");
      }
    };

    // Test - Should throw TypeResolverException
    TypesCatalog catalog = new TypesCatalog(Collections.singletonList(exceptionThrowingResolver));

    try {
      catalog.resolveType("any");
      // If resolveType returns normally, the method ends here without an exception, and JUnit then
      // reports a failure because the expected TypeResolverException never arrived.
      return; // If we get here, the test fails
    } catch (TypeResolverException e) {
      // Verify that the lambda was executed
      assertTrue("Lambda with Throwables.propagate should have been executed", lambdaExecuted.get());

      // Re-throw the exception for the test to verify it works
      throw e;
    }
  }

  @Test(expected = TypeResolverException.class)
  public void testNonTypeResolverExceptionWrapping() throws TypeResolverException {
    // Resolver
    TypeResolver exceptionThrowingResolver = typeIdentifier -> {
      // This is an unchecked exception that is not a TypeResolverException, so the test passes
      // only if the catalog converts it, since a bare NullPointerException would not match the
      // expected type.
      throw new NullPointerException("This is not a TypeResolverException");
    };

    List<TypeResolver> resolverList = Collections.singletonList(exceptionThrowingResolver);

    // Test - Should throw TypeResolverException (wrapped from NullPointerException)
    TypesCatalog catalog = new TypesCatalog(resolverList);
    catalog.resolveType("any");
  }

  @Test(expected = TypeResolverException.class)
  public void testNestedExceptionsWrapping() throws TypeResolverException {
    RuntimeException innerException = new RuntimeException("Inner runtime exception");

    // Checked exception that wraps the inner one
    Exception outerException = new Exception("Outer exception", innerException);

    // Resolver
    TypeResolver exceptionThrowingResolver = typeIdentifier -> {
      // The resolver's interface only allows TypeResolverException, so the checked outer Exception
      // is rethrown inside a RuntimeException, giving a cause chain of RuntimeException,
      // Exception, RuntimeException. The catalog is still expected to surface it as a
      // TypeResolverException.
      try {
        throw outerException;
      } catch (Exception e) {
        // Wrap in a RuntimeException so lambda compatibility works
        throw new RuntimeException(e);
      }
    };

    List<TypeResolver> resolverList = Collections.singletonList(exceptionThrowingResolver);

    // Test - Should throw TypeResolverException (wrapped from RuntimeException)
    TypesCatalog catalog = new TypesCatalog(resolverList);
    catalog.resolveType("any");
  }

  @Test
  public void testMultipleResolvers() throws TypeResolverException {
    // Type
    MetadataType stringType = new DefaultStringType(MetadataFormat.JAVA, new HashMap<>());

    // Resolvers
    TypeResolver firstResolver = typeId -> Optional.empty();
    // The first resolver answers empty, so a present result proves the catalog moved on to this
    // second resolver in list order.
    TypeResolver secondResolver = typeId -> Optional.of(stringType);

    List<TypeResolver> resolverList = Arrays.asList(firstResolver, secondResolver);

    // Test
    TypesCatalog catalog = new TypesCatalog(resolverList);
    Optional<MetadataType> result = catalog.resolveType("string");

    assertTrue(result.isPresent());
    assertEquals(stringType, result.get());
  }

  @Test
  public void testPropagateExceptionWithMultipleResolvers() throws TypeResolverException {
    // Counters to verify which resolvers have been called
    AtomicInteger throwingResolverCalled = new AtomicInteger(0);
    // The counters live outside the anonymous classes so the catch block can tell which resolvers
    // the catalog actually invoked.
    AtomicInteger workingResolverCalled = new AtomicInteger(0);

    // Resolver that throws an exception
    TypeResolver throwingResolver = new TypeResolver() {

      @Override
      public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        throwingResolverCalled.incrementAndGet();
        throw new TypeResolverException("This exception should be propagated");
      }
    };

    // Resolver that would work if called
    MetadataType stringType = new DefaultStringType(MetadataFormat.JAVA, new HashMap<>());
    TypeResolver workingResolver = new TypeResolver() {

      @Override
      public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        workingResolverCalled.incrementAndGet();
        return Optional.of(stringType);
      }
    };

    // Order matters - put the throwing resolver first
    List<TypeResolver> resolverList = Arrays.asList(throwingResolver, workingResolver);

    // The throwing resolver comes first, so a call to the working resolver would mean the catalog
    // kept going after the failure.
    TypesCatalog catalog = new TypesCatalog(resolverList);

    try {
      catalog.resolveType("any");
      // This line is reached only if resolveType returns normally, which would mean the resolver's
      // exception was swallowed.
      fail("Expected TypeResolverException to be thrown");
    } catch (TypeResolverException e) {
      // Verify that only the first resolver was called
      assertEquals("First resolver should have been called exactly once", 1, throwingResolverCalled.get());
      // Zero calls proves that the first exception stops the walk over the list instead of being
      // held while later resolvers run.
      assertEquals("Second resolver should not have been called", 0, workingResolverCalled.get());

      // Verify that the exception is the expected one
      assertEquals("This exception should be propagated", e.getMessage());
    }
  }

  @Test
  public void testDirectThrowablesPropagateCall() throws TypeResolverException {
    // Counter for each resolver call
    AtomicInteger firstResolverCalled = new AtomicInteger(0);
    AtomicInteger secondResolverCalled = new AtomicInteger(0);

    // Resolver that throws a TypeResolverException
    TypeResolver throwingResolver = new TypeResolver() {

      @Override
      public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        firstResolverCalled.incrementAndGet();
        throw new TypeResolverException("Special propagated exception");
      }
    };

    // Second resolver that should not be called
    TypeResolver secondResolver = new TypeResolver() {

      @Override
      public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        secondResolverCalled.incrementAndGet();
        // This resolver returns empty rather than a type, so only its call count, not the result,
        // can show whether it ran.
        return Optional.empty();
      }
    };

    // List of resolvers with the first one that throws an exception
    List<TypeResolver> resolverList = Arrays.asList(throwingResolver, secondResolver);

    TypesCatalog catalog = new TypesCatalog(resolverList);

    try {
      catalog.resolveType("any");
      fail("Expected TypeResolverException to be thrown");
    } catch (TypeResolverException e) {
      assertEquals("First resolver should be called exactly once", 1, firstResolverCalled.get());
      assertEquals("Second resolver should not be called", 0, secondResolverCalled.get());
      // An equal message shows that the caller sees the resolver's own text unchanged, not a
      // wrapper with a different message.
      assertEquals("Special propagated exception", e.getMessage());
    }
  }

  @Test
  public void testCaughtPropagatedThrowable() {
    // Resolver that throws an exception with a specific message
    TypeResolver throwingResolver = new TypeResolver() {

      @Override
      public Optional<MetadataType> resolveType(String typeIdentifier) throws TypeResolverException {
        throw new TypeResolverException("Exception for propagation test");
      }
    };

    List<TypeResolver> resolverList = Collections.singletonList(throwingResolver);

    TypesCatalog catalog = new TypesCatalog(resolverList);

    try {
      catalog.resolveType("any");
      fail("Expected TypeResolverException to be thrown");
    } catch (TypeResolverException e) {
      // We verify that the exception is properly propagated
      assertEquals("Exception for propagation test", e.getMessage());
    }
  }

  @Test
  public void testThrowablesPropagateDirectly() {
    // Directly test behavior of Throwables.propagate
    try {
      // Function that throws an exception
      Function<TypeResolver, Optional<MetadataType>> mapFunction = typeResolver -> {
        try {
          throw new TypeResolverException("Test exception for propagation");
        } catch (TypeResolverException e) {
          // Guava's Throwables.propagate always throws: it rethrows unchecked exceptions unchanged
          // and wraps checked ones in a RuntimeException. The return below only satisfies the
          // compiler.
          Throwables.propagate(e);
          return null; // This line will never be reached
        }
      };

      // Create a dummy resolver to call the lambda
      TypeResolver resolver = typeIdentifier -> Optional.empty();

      // Apply the lambda
      mapFunction.apply(resolver);

      // fail throws an AssertionError, which is not a RuntimeException, so it escapes the catch
      // below and fails the test.
      fail("Expected an exception to be thrown by Throwables.propagate");
    } catch (RuntimeException e) {
      // Throwables.propagate wraps the checked exception in a RuntimeException
      assertTrue("Expected cause to be a TypeResolverException", e.getCause() instanceof TypeResolverException);
      // The cause check holds only because TypeResolverException is checked; an unchecked one
      // would be rethrown unwrapped and caught here as itself.
      assertEquals("Test exception for propagation", e.getCause().getMessage());
    }
  }

}
