/*
 * Checks that a freshly constructed DataSenseTypeResolverRegistry already maps each of ten
 * DefaultDataSense component identifiers to its matching TypeResolver subclass, with no
 * registration calls made by the test. Each lookup returns an Optional, so every positive case
 * asserts presence before the instanceof check. Two negative cases pin down what a miss returns:
 * an identifier built for an unregistered namespace and name, and a null identifier, must both
 * yield an empty Optional rather than throw.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import static org.junit.Assert.assertTrue;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.impl.DefaultDataSense;
import org.mule.runtime.api.component.ComponentIdentifier;

public class DataSenseTypeResolverRegistryTest {

  /**
   * Rebuilt before every test by setup, so no test sees lookups or state left by another.
   */
  private DataSenseTypeResolverRegistry registry;

  @Before
  public void setup() {
    registry = new DataSenseTypeResolverRegistry();
  }

  @Test
  public void testFlowTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_FLOW);
    // Presence is asserted first because calling get on an empty Optional would throw
    // NoSuchElementException and hide which check failed.
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof FlowTypeResolver);
  }

  @Test
  public void testLoggerTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_LOGGER);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof LoggerTypeResolver);
  }

  @Test
  public void testSetPayloadTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_SET_PAYLOAD);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof SetPayloadTypeResolver);
  }

  @Test
  public void testSetVariableTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_SET_VARIABLE);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof SetVariableTypeResolver);
  }

  @Test
  public void testRemoveVariableTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_REMOVE_VARIABLE);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof RemoveVariableTypeResolver);
  }

  @Test
  public void testErrorHandlerTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_ERROR_HANDLER);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof ErrorHandlerTypeResolver);
  }

  @Test
  public void testChoiceTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_CHOICE);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof ChoiceTypeResolver);
  }

  @Test
  public void testForEachTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_FOREACH);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof ForEachTypeResolver);
  }

  @Test
  public void testRaiseErrorTypeResolverRegistration() {
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_RAISE_ERROR);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof RaiseErrorTypeResolver);
  }

  @Test
  public void testUnknownProcessorTypeResolverRegistration() {
    // The unknown-processor identifier has its own entry, so it is a registered key like the
    // others, not a fallback for misses.
    Optional<TypeResolver> typeResolver =
        registry.get(DefaultDataSense.COMPONENT_IDENTIFIER_UNKNOWN_PROCESSOR);
    assertTrue(typeResolver.isPresent());
    assertTrue(typeResolver.get() instanceof UnknownProcessorTypeResolver);
  }

  @Test
  public void testNonExistentComponentIdentifier() {
    Optional<TypeResolver> typeResolver =
        registry.get(ComponentIdentifier.builder().namespace("non").name("existent").build());
    assertTrue(!typeResolver.isPresent());
  }

  @Test
  public void testNullComponentIdentifier() {
    // Passing null must be tolerated: the expected result is an empty Optional, not a
    // NullPointerException.
    Optional<TypeResolver> typeResolver =
        registry.get(null);
    assertTrue(!typeResolver.isPresent());
  }

}
