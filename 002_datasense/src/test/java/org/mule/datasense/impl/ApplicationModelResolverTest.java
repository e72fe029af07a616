package org.mule.datasense.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.datasense.api.metadataprovider.ApplicationModel;

/**
 * Checks that the resolver returns the exact model it was built with, and that a null model does
 * not make construction fail.
 */
public class ApplicationModelResolverTest {

  @Mock
  private ApplicationModel mockApplicationModel;

  private ApplicationModelResolver resolver;

  @Before
  public void setUp() {
    // initMocks must run before the constructor, or the resolver would be built with a null field.
    MockitoAnnotations.initMocks(this);
    resolver = new ApplicationModelResolver(mockApplicationModel);
  }

  @Test
  public void testConstructorWithNonNullApplicationModel() {
    // GIVEN: Un ApplicationModel valide
    ApplicationModel expectedModel = mock(ApplicationModel.class);

    // WHEN: Création du resolver avec ce modèle
    ApplicationModelResolver resolver = new ApplicationModelResolver(expectedModel);

    // THEN: Le modèle est correctement stocké et récupérable
    assertEquals(expectedModel, resolver.getApplicationModel());
  }

  @Test
  public void testGetApplicationModel() {
    // WHEN: On récupère le modèle via le getter
    ApplicationModel result = resolver.getApplicationModel();

    // THEN: On obtient le même modèle qui a été injecté dans le setUp
    assertEquals(mockApplicationModel, result);
  }

  @Test
  public void testConstructorWithNullApplicationModel() {
    // A null model is accepted at construction; only the instance is checked, not what the getter
    // returns.
    ApplicationModelResolver applicationModelResolver = new ApplicationModelResolver(null);
    assertNotNull(applicationModelResolver);
  }
}
