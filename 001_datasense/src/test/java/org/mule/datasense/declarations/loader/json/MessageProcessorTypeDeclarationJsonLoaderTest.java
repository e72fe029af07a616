package org.mule.datasense.declarations.loader.json;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Optional;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.declarations.loader.TypeDeclarationLoaderContext;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;
import org.mule.metadata.api.model.FunctionType;

/**
 * Test for MessageProcessorTypeDeclarationJsonLoader.
 */
public class MessageProcessorTypeDeclarationJsonLoaderTest {

  private MessageProcessorTypeDeclarationJsonLoader loader;
  private TypeDeclarationLoaderContext loaderContext;
  private TypesCatalog typesCatalog;

  @Before
  public void setup() {
    loader = new MessageProcessorTypeDeclarationJsonLoader();
    typesCatalog = new TypesCatalog(Collections.emptyList());
    // The context has no component and an empty catalog. This is enough because none of the JSON
    // in these tests names a catalog type.
    loaderContext = new TypeDeclarationLoaderContext(null, typesCatalog);
  }

  @Test
  public void testEmptyDeclaration() {
    // Given a JSON with an empty mp_declaration object
    String json = "{ \"mp_declaration\": {} }";
    // Each test gives the loader the whole document, not the inner object; the loader finds the
    // "mp_declaration" key itself.
    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();

    // When loading the declaration
    Optional<MessageProcessorTypeDeclaration> result = loader.load(jsonObject, loaderContext);

    // Then a declaration should be returned
    Assert.assertTrue("Should return a MessageProcessorTypeDeclaration", result.isPresent());

    // And it should have a function type
    MessageProcessorTypeDeclaration declaration = result.get();
    // Even an empty "mp_declaration" must produce a function type, so callers can rely on any
    // matched declaration having one.
    Assert.assertNotNull(declaration.getFunctionType());
    Assert.assertTrue(declaration.getFunctionType() instanceof FunctionType);
  }

  @Test
  public void testWithInputEvent() {
    // Given a JSON with only an input event
    String json = "{ \"mp_declaration\": { \"input-event\": { \"message\": {} } } }";
    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();

    // When loading the declaration
    Optional<MessageProcessorTypeDeclaration> result = loader.load(jsonObject, loaderContext);

    // Then a declaration should be returned
    Assert.assertTrue("Should return a MessageProcessorTypeDeclaration with input event", result.isPresent());

    // And it should have a function type
    MessageProcessorTypeDeclaration declaration = result.get();
    Assert.assertNotNull(declaration.getFunctionType());
  }

  @Test
  public void testWithOutputEvent() {
    // Given a JSON with only an output event
    String json = "{ \"mp_declaration\": { \"output-event\": { \"message\": {} } } }";
    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();

    // When loading the declaration
    Optional<MessageProcessorTypeDeclaration> result = loader.load(jsonObject, loaderContext);

    // Then a declaration should be returned
    Assert.assertTrue("Should return a MessageProcessorTypeDeclaration with output event", result.isPresent());

    // And it should have a function type
    MessageProcessorTypeDeclaration declaration = result.get();
    Assert.assertNotNull(declaration.getFunctionType());
  }

  @Test
  public void testWithInputAndOutputEvent() {
    // Given a JSON with both input and output events
    String json = "{ \"mp_declaration\": { \"input-event\": { \"message\": {} }, \"output-event\": { \"message\": {} } } }";
    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();

    // When loading the declaration
    Optional<MessageProcessorTypeDeclaration> result = loader.load(jsonObject, loaderContext);

    // Then a declaration should be returned
    Assert.assertTrue("Should return a MessageProcessorTypeDeclaration with input and output", result.isPresent());

    // And it should have a function type with both parameters and return type
    MessageProcessorTypeDeclaration declaration = result.get();
    FunctionType functionType = declaration.getFunctionType();
    Assert.assertNotNull(functionType);
    // Only when both events are given must there be at least one parameter and a return type. The
    // single-event tests check only that a function type exists.
    Assert.assertTrue(functionType.getParameters().size() > 0);
    Assert.assertNotNull(functionType.getReturnType());
  }

  @Test
  public void testNonMatchingJson() {
    // Given a JSON without mp_declaration
    String json = "{ \"not_mp_declaration\": {} }";
    JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();

    // When loading the declaration
    Optional<MessageProcessorTypeDeclaration> result = loader.load(jsonObject, loaderContext);

    // Then no declaration should be returned
    Assert.assertTrue("Should not return a MessageProcessorTypeDeclaration for non-matching JSON", !result.isPresent());
  }
}
