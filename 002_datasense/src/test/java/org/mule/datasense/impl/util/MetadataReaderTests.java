/*
 * Parses metadata type text with the combinators exposed by MetadataTypeReader and checks what
 * kind of TypeBuilder comes back. Each test passes its parser through build, so begin and end
 * parsers run around it and only the inner parser's value is returned. The plain types (Boolean,
 * String, Number), unions, intersections, parentheses, arrays, tuples, annotations, objects and
 * full "%type" definitions are covered. Several tests make no assertion: they pass as long as
 * parsing raises no Parsers.Failure and the result's build() does not throw, and they print the
 * built type with the library's MetadataTypeWriter.
 */
package org.mule.datasense.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import org.hamcrest.core.IsInstanceOf;
import org.junit.Test;
import org.mule.datasense.impl.util.Parsers.Failure;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BooleanTypeBuilder;
import org.mule.metadata.api.builder.NumberTypeBuilder;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;

public class MetadataReaderTests {

  /**
   * Runs begin, then the given parser, then end; the skipped parts add no value, so the Parser<T>
   * returned yields the inner parser's result unchanged.
   */
  private <T> Parser<T> build(Parser<T> parser) {
    return Parsers.skip(Parsers.begin()).then(parser).skip(Parsers.end());
  }

  @Test
  public void parseBooleanType() throws Parsers.Failure {
    assertThat(build(MetadataTypeReader.parseBoolean).parse("Boolean"), new IsInstanceOf(BooleanTypeBuilder.class));
  }

  @Test
  public void parseStringType() throws Failure {
    assertThat(build(MetadataTypeReader.parseString).parse("String"), new IsInstanceOf(StringTypeBuilder.class));
  }

  @Test
  public void parseNumberType() throws Failure {
    assertThat(build(MetadataTypeReader.parseNumber).parse("Number"), new IsInstanceOf(NumberTypeBuilder.class));
  }

  @Test
  public void parseBasicType() throws Failure {
    assertThat(build(MetadataTypeReader.parseBasicType).parse("Number"), new IsInstanceOf(NumberTypeBuilder.class));
    assertThat(build(MetadataTypeReader.parseBasicType).parse("Boolean"), new IsInstanceOf(BooleanTypeBuilder.class));
    assertThat(build(MetadataTypeReader.parseBasicType).parse("String"), new IsInstanceOf(StringTypeBuilder.class));
  }

  @Test
  public void parseWord() throws Failure {
    // The same string goes in and comes out, so parseWord returns the matched text itself rather
    // than a builder.
    String in = "Java";
    assertEquals(in, build(MetadataTypeReader.parseWord).parse(in));
  }

  @Test
  public void parseHeader() throws Failure {
    String in = "%type _: Otro";
    // The result is not checked; the test only requires that a "%type name: word" header parses
    // without a Failure.
    TypeBuilder result = build(MetadataTypeReader.parseHeader).parse(in);
  }

  @Test
  public void parseUnion() throws Failure {
    String in = "Boolean | String | Number";
    TypeBuilder result = build(MetadataTypeReader.parseUnion).parse(in);
    // Building and printing the union is the only check, so a failure inside build() also fails
    // this test.
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseIntersection() throws Failure {
    String in = "Boolean & String & Number";
    TypeBuilder result = build(MetadataTypeReader.parseIntersection).parse(in);
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseUnionOrBasic() throws Failure {
    String in = "Boolean | String";
    // The input contains a top-level "|", so the combined parser has to accept a two-member union,
    // not just one basic type.
    TypeBuilder result = build(MetadataTypeReader.parseUnion.or(MetadataTypeReader.parseBasicType)).parse(in);
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseParenthesis() throws Failure {
    String in = "(String | Number)";
    TypeBuilder result = build(MetadataTypeReader.parseParenthesis).parse(in);
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseArray() throws Failure {
    // Brackets enclose a union whose second member is a parenthesized Number, so the array parser
    // must accept nested grouping inside its element.
    String in = "[String | (Number)]";
    TypeBuilder result = build(MetadataTypeReader.parseArray).parse(in);
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseTuple() throws Failure {
    // Angle brackets hold two comma-separated elements: a union of an array and a parenthesized
    // intersection, then a plain String.
    String in = "<[String] | (Number & Number), String>";
    TypeBuilder result = build(MetadataTypeReader.parseTuple).parse(in);
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseType() throws Failure {
    String in = "[[Number | String] | Number]";
    TypeBuilder result = build(MetadataTypeReader.parseType).parse(in);
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseAnnotation() throws Failure {
    String in = "@annotation(key:value, key:value)";
    TypeAnnotation parse = build(MetadataTypeReader.parseAnnotation).parse(in);
    System.out.println();
  }

  @Test
  public void parseObject() throws Failure {
    String in =
        "{ @annotation(key:value, key:value) key1: Number, key2: Boolean}";
    TypeBuilder result = build(MetadataTypeReader.parseObject).parse(in);
    System.out.println(new org.mule.metadata.internal.utils.MetadataTypeWriter().toString(result.build()));
  }

  @Test
  public void parseMetadataType() throws Failure {
    Parser<TypeBuilder> parser = build(MetadataTypeReader.parseMetadataTypeDefinition);

    assertThat(parser.parse("%type _: Java = Number"), new IsInstanceOf(NumberTypeBuilder.class));
    assertThat(parser.parse("%type _: Java = Boolean"), new IsInstanceOf(BooleanTypeBuilder.class));
    assertThat(parser.parse("%type _: Java = String"), new IsInstanceOf(StringTypeBuilder.class));

    // The outermost construct decides the builder class: "[String | Number]" is an array even
    // though its element is a union.
    assertThat(parser.parse("%type _: Java = [String]"), new IsInstanceOf(ArrayTypeBuilder.class));
    assertThat(parser.parse("%type _: Java = [String | Number]"), new IsInstanceOf(ArrayTypeBuilder.class));
    // Two arrays joined by a top-level "|" give a UnionTypeBuilder, the reverse of the previous
    // case.
    assertThat(parser.parse("%type _: Java = [String | Number] | [String | Number]"), new IsInstanceOf(UnionTypeBuilder.class));
    // The union's second member is an array whose element union itself holds a parenthesized
    // array, checking deep nesting under one definition.
    assertThat(parser.parse("%type _: Java = String | [Number | ([Boolean]) | String]"), new IsInstanceOf(UnionTypeBuilder.class));
  }
}
