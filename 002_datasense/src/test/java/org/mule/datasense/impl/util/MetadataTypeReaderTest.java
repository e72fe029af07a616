/*
 * Calls MetadataTypeReader's individual parsers directly on short inputs, without begin or end
 * parsers around them, and checks each result's builder class. The basic types must also build
 * with the JAVA metadata format, and unreadable input given to the top-level parse must raise
 * Parsers.Failure.
 */
package org.mule.datasense.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mule.datasense.impl.util.Parsers.Failure;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;

public class MetadataTypeReaderTest {

  @Test
  public void testParseNumber() throws Failure {
    TypeBuilder result = MetadataTypeReader.parseNumber.parse("Number");
    // The result must be a more specific builder than BaseTypeBuilder, and the built type must
    // carry the JAVA format.
    assertFalse(result instanceof BaseTypeBuilder);
    assertEquals(MetadataFormat.JAVA, result.build().getMetadataFormat());
  }

  @Test
  public void testParseString() throws Failure {
    TypeBuilder result = MetadataTypeReader.parseString.parse("String");
    assertFalse(result instanceof BaseTypeBuilder);
    assertEquals(MetadataFormat.JAVA, result.build().getMetadataFormat());
  }

  @Test
  public void testParseBoolean() throws Failure {
    TypeBuilder result = MetadataTypeReader.parseBoolean.parse("Boolean");
    assertFalse(result instanceof BaseTypeBuilder);
    assertEquals(MetadataFormat.JAVA, result.build().getMetadataFormat());
  }

  @Test
  public void testParseArray() throws Failure {
    TypeBuilder result = MetadataTypeReader.parseArray.parse("[String]");
    assertTrue(result instanceof ArrayTypeBuilder);
  }

  @Test
  public void testParseObject() throws Failure {
    TypeBuilder result = MetadataTypeReader.parseObject.parse("{name: String, age: Number}");
    assertTrue(result instanceof ObjectTypeBuilder);
  }

  @Test(expected = Failure.class)
  public void testInvalidInput() throws Failure {
    // The top-level parser, not a single-type parser, receives the input; the test passes only if
    // it throws Failure.
    MetadataTypeReader.parse.parse("Invalid Input");
  }

  @Test
  public void testParseTuple() throws Failure {
    TypeBuilder result = MetadataTypeReader.parseTuple.parse("<String, Number, Boolean>");
    assertNotNull(result);
    assertNotNull(result.build());
  }
}
