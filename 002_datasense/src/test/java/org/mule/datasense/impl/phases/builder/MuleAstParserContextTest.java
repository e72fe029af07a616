/*
 * Tests MuleAstParserContext construction and its parse-provider lookup. The three-argument
 * constructor leaves no resolution-scope strategy, while the five-argument one derives a strategy
 * from the scope's type. An ApplicationResolutionScope yields an
 * ApplicationResolutionScopeStrategy, and a bare DataSenseResolutionScope is rejected with
 * IllegalArgumentException. getParseProvider is expected to go from the component's identifier to
 * the TypeResolverRegistry and then to the resolver's own parse provider.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolver;
import org.mule.datasense.impl.phases.typing.resolver.TypeResolverRegistry;
import org.mule.datasenseapi.api.ApplicationResolutionScope;
import org.mule.datasenseapi.api.DataSenseResolutionScope;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.ast.api.ComponentAst;

public class MuleAstParserContextTest {

  @Mock
  private ApplicationModel applicationModel;

  @Mock
  private DataSenseProvider dataSenseProvider;

  @Mock
  private ComponentModelClassifier componentModelClassifier;

  @Mock
  private TypeResolverRegistry typeResolverRegistry;

  @Mock
  private ComponentAst componentAst;

  @Mock
  private ComponentIdentifier componentIdentifier;

  /**
   * Assigned in each test, because the tests need different constructors.
   */
  private MuleAstParserContext context;

  @Before
  public void setUp() {
    // No Mockito runner is declared on this class, so this call is what fills the @Mock fields;
    // without it they stay null and the stubbing below throws NullPointerException.
    MockitoAnnotations.initMocks(this);

    // Every test's componentAst reports the mocked identifier, which is also the registry key
    // stubbed in the lookup test.
    when(componentAst.getIdentifier()).thenReturn(componentIdentifier);
    when(componentIdentifier.toString()).thenReturn("test-component");
  }

  @Test
  public void testConstructorWithoutResolutionScope() {
    context = new MuleAstParserContext(applicationModel, dataSenseProvider, componentModelClassifier);

    assertNotNull(context);
    assertFalse(context.getDataSenseResolutionScopeStrategy().isPresent());
  }

  @Test
  public void testConstructorWithResolutionScope() {
    // Mocks of a class are subclasses of it, so this scope passes an instanceof
    // ApplicationResolutionScope check, unlike the bare interface mock in the last test.
    DataSenseResolutionScope resolutionScope = mock(ApplicationResolutionScope.class);
    context = new MuleAstParserContext(applicationModel, dataSenseProvider, componentModelClassifier, resolutionScope,
                                       typeResolverRegistry);

    assertNotNull(context);
    assertTrue(context.getDataSenseResolutionScopeStrategy().isPresent());
  }

  @Test
  public void testEnterAndExitMethods() {
    // enter and exit are called in nesting order on the same component; the test passes if neither
    // throws.
    context = new MuleAstParserContext(applicationModel, dataSenseProvider, componentModelClassifier);

    // Test enter method
    context.enter(componentAst);

    // Test exit method
    context.exit(componentAst);

    // Should not throw exceptions
  }

  @Test
  public void testGetParseProvider() {
    // The scope is null here because only the registry takes part in the lookup.
    context = new MuleAstParserContext(applicationModel, dataSenseProvider, componentModelClassifier,
                                       null, typeResolverRegistry);

    TypeResolver typeResolver = mock(TypeResolver.class);
    MuleAstParseProvider parseProvider = mock(MuleAstParseProvider.class);

    // The chain runs from the identifier stubbed in setUp to the registry's resolver and then to
    // that resolver's provider; the result must be this exact provider.
    when(typeResolverRegistry.get(componentIdentifier)).thenReturn(Optional.of(typeResolver));
    when(typeResolver.getParseProvider()).thenReturn(Optional.of(parseProvider));

    Optional<MuleAstParseProvider> result = context.getParseProvider(componentAst);

    assertTrue(result.isPresent());
    assertEquals(parseProvider, result.get());
  }

  @Test
  public void testCreateDataSenseResolutionScopeStrategyWithApplicationScope() {
    ApplicationResolutionScope applicationScope = mock(ApplicationResolutionScope.class);
    context = new MuleAstParserContext(applicationModel, dataSenseProvider, componentModelClassifier,
                                       applicationScope, typeResolverRegistry);

    assertTrue(context.getDataSenseResolutionScopeStrategy().isPresent());
    assertTrue(context.getDataSenseResolutionScopeStrategy().get() instanceof ApplicationResolutionScopeStrategy);
  }

  /**
   * The expected attribute fails the test if the constructor returns normally.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testCreateDataSenseResolutionScopeStrategyWithUnknownScope() {
    DataSenseResolutionScope unknownScope = mock(DataSenseResolutionScope.class);
    // This should throw IllegalArgumentException due to unknown scope type
    new MuleAstParserContext(applicationModel, dataSenseProvider, componentModelClassifier,
                             unknownScope, typeResolverRegistry);
  }
}
