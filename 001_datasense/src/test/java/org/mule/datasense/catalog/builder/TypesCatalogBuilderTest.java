/*
 * Builds catalogs from inline types XML through TypesCatalogXmlLoader, with a notifier that
 * records only errors. The tests check four things. Load failures are reported and leave the name
 * resolving to empty rather than throwing. Relative locations resolve against the base URI. The
 * first of two same-named definitions is used. The copybook, fixed-width and XSD readers give the
 * expected shapes.
 */
package org.mule.datasense.catalog.builder;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mule.datasense.catalog.loader.xml.TypesCatalogXmlLoader;
import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.common.util.Notifier;
import org.mule.datasense.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.i18n.I18nMessage;

/**
 * The catalog as types data (the way an application hands it over) builds it: loading, reporting
 * and which definition answers.
 */
public class TypesCatalogBuilderTest {

    /**
     * Relative shape locations such as `schemas/type1.json` are resolved against this directory.
     */
    private static final URI TEST_004 = new File("src/test/resources/datasense/test-004/").toURI();

    /**
     * JUnit makes a fresh instance per test, so this starts empty in each test. Within one test it
     * accumulates across load calls.
     */
    private final List<String> errors = new ArrayList<>();

    private TypesCatalog load(URI baseUri, String... types) throws Exception {
        // Warnings and fatal errors are dropped, so the assertions count only reportError calls.
        Notifier notifier = new Notifier() {

            @Override
            public void reportWarning(I18nMessage message) {}

            @Override
            public void reportError(I18nMessage message) {
                errors.add(message.getMessage());
            }

            @Override
            public void reportFatalError(I18nMessage message) {}
        };
        // Each string is one types document. baseUri may be null, and then relative locations
        // cannot resolve.
        return new TypesCatalogXmlLoader().loadData(Arrays.asList(types),
                new TypesCatalogBuilderContext(notifier, ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService()), baseUri);
    }

    private static String type(String name, String format, String shape) {
        // Name and format are inserted unescaped, so they must not contain quotes. The shape is
        // raw XML.
        return "<types><catalog><type name=\"" + name + "\" format=\"" + format + "\">" + shape + "</type></catalog></types>";
    }

    @Test
    public void typeThatFailsToLoadIsReportedOnceAndResolvesToNothing() throws Exception {
        TypesCatalog typesCatalog = load(TEST_004, type("Lost", "Json", "<shape format=\"json-schema\" location=\"schemas/missing.json\"/>"));

        // Resolving twice still yields a single error, so the failure is reported once, not once
        // per lookup.
        assertFalse(typesCatalog.resolveType("Lost").isPresent());
        assertFalse(typesCatalog.resolveType("Lost").isPresent());
        assertEquals(1, errors.size());
    }

    @Test
    public void relativeLocationResolvesAgainstTheBaseOfTheData() throws Exception {
        String type1 = type("Type1", "Json", "<shape format=\"json-schema\" location=\"schemas/type1.json\"/>");

        assertThat(load(TEST_004, type1).resolveType("Type1").get(), instanceOf(ObjectType.class));
        assertTrue(errors.isEmpty());
        // without a base there is nothing to resolve it against: reported, not thrown
        assertFalse(load(null, type1).resolveType("Type1").isPresent());
        // The one error comes from the null-base load, because the first load reported none.
        assertEquals(1, errors.size());
    }

    @Test
    public void firstDefinitionOfANameWins() throws Exception {
        // Both documents define Twice. The Number field shows that the first definition answers.
        TypesCatalog typesCatalog = load(null, type("Twice", "Json", "<shape format=\"weave\">{ a: Number }</shape>"),
                type("Twice", "Json", "<shape format=\"weave\">{ a: String }</shape>"));

        assertThat(((ObjectType) typesCatalog.resolveType("Twice").get()).getFieldByName("a").get().getValue(), instanceOf(NumberType.class));
    }

    @Test
    public void copybookOccursRangeIsAnArrayByItsUpperBound() throws Exception {
        // The root resolves to an array whose item is the record R. The leading spaces keep each
        // line's code from the eighth column, as fixed-form COBOL expects.
        ArrayType segment = (ArrayType) load(null, type("C", "Copybook",
                "<shape format=\"copybook\">       01 R.\n       05 L OCCURS 1 TO 20 TIMES DEPENDING ON N PIC X.</shape>")).resolveType("C").get();

        // L, declared with OCCURS ... DEPENDING ON, must itself be an array inside the record.
        assertThat(((ObjectType) segment.getType()).getFieldByName("L").get().getValue(), instanceOf(ArrayType.class));
    }

    @Test
    public void fixedWidthDefinitionIsReadAsYamlWithTrailingComments() throws Exception {
        // The trailing `# ...` comments must be ignored as YAML comments, not read into the
        // values.
        TypesCatalog typesCatalog = load(null, type("F", "FixedWidth",
                "<shape format=\"ffd\">id: 'T1'  # first\nvalues:\n- name: A\n  length: 3   # digits\n</shape>"));

        // The definition's id comes out as the segmentIdent format property.
        assertEquals("T1", typesCatalog.resolveType("F").get().getAnnotation(MetadataFormatPropertiesAnnotation.class).get().getValue().get("segmentIdent"));
    }

    @Test
    public void xsdGroupOccurrenceAppliesToItsElements() throws Exception {
        String element = "<xs:element name=\"e\" type=\"xs:string\"/>";
        // The three cases are a nested optional unbounded sequence, an unbounded choice where e is
        // one alternative, and a directly optional unbounded sequence. Each must make e optional
        // and repeated.
        for (String group : new String[] {
            "<xs:sequence><xs:sequence minOccurs=\"0\" maxOccurs=\"unbounded\">" + element + "</xs:sequence></xs:sequence>",
            "<xs:choice maxOccurs=\"unbounded\">" + element + "<xs:element name=\"f\" type=\"xs:int\"/></xs:choice>",
            "<xs:sequence minOccurs=\"0\" maxOccurs=\"unbounded\">" + element + "</xs:sequence>"}) {
            String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"R\"><xs:complexType>"
                    + group + "</xs:complexType></xs:element></xs:schema>";
            ObjectType root = (ObjectType) load(null, type("X", "XML", "<shape format=\"xml-schema\"><![CDATA[" + xsd + "]]></shape>")).resolveType("X").get();
            ObjectFieldType e = ((ObjectType) root.getFieldByName("R").get().getValue()).getFieldByName("e").get();

            // The group text is the assertion message, so a failure names the case.
            assertFalse(group, e.isRequired());
            assertTrue(group, e.isRepeated());
        }
    }

    @Test
    public void xsdElementThatRefersToItselfIsReportedNotFollowed() throws Exception {
        // The node element refers to itself through ref, making the type recursive.
        String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"node\"><xs:complexType><xs:sequence>"
                + "<xs:element ref=\"node\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element></xs:schema>";

        assertFalse(load(null, type("N", "XML", "<shape format=\"xml-schema\"><![CDATA[" + xsd + "]]></shape>")).resolveType("N").isPresent());
        // The recursion is reported as exactly one error and resolves to empty.
        assertEquals(1, errors.size());
    }
}
