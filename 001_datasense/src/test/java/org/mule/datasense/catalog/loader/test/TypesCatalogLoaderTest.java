/*
 * Integration tests that load type catalogs from JSON and XML resource files and check each
 * resolved type by its text form. A fresh builder context with a console-printing notifier is made
 * for each load, and the loader turns the files into a catalog. assertType renders a resolved
 * MetadataType with MetadataTypeWriter and compares it to an expected string while ignoring
 * whitespace differences. Copybook and fixed-width types pass through removeSchemaPath first, so
 * their compared format properties hold only the segment identifier. The XML tests cover JSON,
 * CSV, Copybook, fixed-width, Excel, Java, XML and weave-defined shapes, plus a name that must not
 * resolve.
 */
package org.mule.datasense.catalog.loader.test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.hamcrest.text.IsEqualIgnoringWhiteSpace;
import org.junit.Assert;
import org.junit.Test;
import org.mule.datasense.catalog.builder.TypesCatalogBuilderContext;
import org.mule.datasense.catalog.loader.json.TypesCatalogJsonLoader;
import org.mule.datasense.catalog.loader.xml.TypesCatalogXmlLoader;
import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.common.util.Notifier;
import org.mule.datasense.util.ExpressionLanguageMetadataServiceUtils;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.internal.utils.MetadataTypeWriter;
import org.mule.runtime.api.i18n.I18nMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypesCatalogLoaderTest
{
    private static final transient Logger logger = LoggerFactory.getLogger(TypesCatalogLoaderTest.class);
    /**
     * Relative path resolved against the working directory, so the tests expect to run from the
     * module root where src/test/resources exists.
     */
    private static final File TESTS_FOLDER = new File("src/test/resources/datasense");

    /**
     * Renders a type in the writer's %type notation, the form every expected string below is
     * written in.
     */
    private String toString(MetadataType metadataType)
    {
        return new MetadataTypeWriter().toString(metadataType);
    }

    private TypesCatalogBuilderContext createTypesCatalogBuilderContext()
    {
        // Prints every warning, error and fatal error to standard output instead of failing. A
        // load with problems is therefore caught only by the assertions on the resulting types.
        Notifier notifier = new Notifier()
        {
            @Override
            public void reportWarning(I18nMessage i18nMessage)
            {
                System.out.println(i18nMessage);
            }

            @Override
            public void reportError(I18nMessage i18nMessage)
            {
                System.out.println(i18nMessage);
            }

            @Override
            public void reportFatalError(I18nMessage i18nMessage)
            {
                System.out.println(i18nMessage);
            }
        };
        return new TypesCatalogBuilderContext(notifier, ExpressionLanguageMetadataServiceUtils.createExpressionLanguageMetadataService());
    }

    /**
     * Checks only that both names resolve, not the shapes they resolve to.
     */
    @Test
    public void typesCatalogCanBeLoadedFromJsonFile() throws Exception
    {
        File testFolder = new File(TESTS_FOLDER, "test-002");
        File appTypesFile = new File(testFolder, "app-types.json");

        TypesCatalogJsonLoader typesCatalogJsonLoader = new TypesCatalogJsonLoader();
        // A single-element list, loaded with the same kind of builder context as the XML tests.
        TypesCatalog typesCatalog = typesCatalogJsonLoader.loadFiles(Collections.singletonList(appTypesFile), createTypesCatalogBuilderContext());

        Assert.assertTrue(typesCatalog.resolveType("Type1").isPresent());
        Assert.assertTrue(typesCatalog.resolveType("Type2").isPresent());
    }

    /**
     * Fails first if the name did not resolve, then compares the rendered text.
     * equalToIgnoringWhiteSpace trims the ends and treats runs of whitespace as one space, so a
     * line break inside an example value matches a single space in the expected string.
     */
    private void assertType(Optional<MetadataType> metadataTypeOptional, String expectedTypeData)
    {
        Assert.assertTrue(metadataTypeOptional.isPresent());
        Assert.assertThat(
                toString(metadataTypeOptional.get()),
                IsEqualIgnoringWhiteSpace.equalToIgnoringWhiteSpace(expectedTypeData)
        );
    }

    /**
     * Mutates the annotation's property map in place and returns the same instance, so it fits
     * Optional.map. Types without a format-properties annotation pass through unchanged.
     */
    private MetadataType removeSchemaPath(MetadataType metadataType)
    {
        metadataType.getAnnotation(MetadataFormatPropertiesAnnotation.class).ifPresent(metadataFormatPropertiesAnnotation ->
                                                                                       {
                                                                                           // Map.remove on an absent key does nothing. After
                                                                                           // removal the copybook type prints its properties as
                                                                                           // {segmentIdent=MR0}.
                                                                                           metadataFormatPropertiesAnnotation.getValue().remove("schemaPath");
                                                                                       });
        return metadataType;
    }

    @Test
    public void typesCatalogCanBeLoadedFromXmlFile() throws Exception
    {
        File testFolder = new File(TESTS_FOLDER, "test-002");
        File appTypesFile = new File(testFolder, "app-types.xml");

        TypesCatalogXmlLoader typesCatalogXmlLoader = new TypesCatalogXmlLoader();
        // Every assertion below resolves by name from this one catalog.
        TypesCatalog typesCatalog = typesCatalogXmlLoader.loadFiles(Collections.singletonList(appTypesFile), createTypesCatalogBuilderContext());

        // Fields that are not required appear with '?', and the enum annotation sits on the String
        // field type.
        assertType(typesCatalog.resolveType("Type1"),
                   "%type _:Json = @typeAlias(\"value\" : \"Type1\") { \"number\"? : Number, \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, " +
                   "\"street_name\"? : String }");

        // Same body as Type1; only the alias value changes to this name.
        assertType(typesCatalog.resolveType("Type1WithSpace"),
                   "%type _:Json = @typeAlias(\"value\" : \"Type1WithSpace\") { \"number\"? : Number, \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, " +
                   "\"street_name\"? : String }");

        // Required fields lose the '?'. 'age' keeps its description, and its minimum appears as a
        // range from 0 with @int. '* : Any' shows the object is open to extra fields.
        assertType(typesCatalog.resolveType("Type2"),
                   "%type _:Json = @label(\"value\" : \"Example Schema\") @typeAlias(\"value\" : \"Type2\") " +
                   "{ \"firstName\" : String, \"lastName\" : String, " +
                   "@description(\"value\" : \"Age in years\") \"age\"? : @range(\"from\" : 0) @int Number, * : Any }"
                  );

        // The nested object repeats two levels deep, each level with an optional non-negative 'p'.
        assertType(typesCatalog.resolveType("Type2_1"),
                   "%type _:Json = @typeAlias(\"value\" : \"Type2_1\") { \"data\"? : { \"p\"? : @range(\"from\" : 0) Number, \"data\"? : { \"p\"? : @range(\"from\" : 0) Number } } }");

        assertType(typesCatalog.resolveType("Type3"),
                   "%type _:Json = @typeAlias(\"value\" : \"Type3\") { \"number\"? : Number, \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \"street_name\"? : String }");

        // The expected shape mirrors the example document rather than a schema. The example's own
        // keys become fields, its value 0 becomes an int-tagged Number and its string array
        // becomes [String], with the raw example kept in @example.
        assertType(typesCatalog.resolveType("Type4"),
                   "%type _:Json = @example(\"value\" : \"{\\\"title\\\":\\\"Example Schema\\\",\\\"type\\\":\\\"object\\\",\\\"properties\\\":{\\\"firstName\\\":{\\\"type\\\":\\\"string\\\"},\\\"lastName\\\":{\\\"type\\\":\\\"string\\\"},\\\"age\\\":{\\\"description\\\":\\\"Age in years\\\",\\\"type\\\":\\\"integer\\\",\\\"minimum\\\":0}},\\\"required\\\":[\\\"firstName\\\",\\\"lastName\\\"]}\") @typeAlias(\"value\" : \"Type4\") " +
                   "{ \"title\" : String, " +
                   "\"type\" : String, " +
                   "\"properties\" : { \"firstName\" : { \"type\" : String }, \"lastName\" : { \"type\" : String }, \"age\" : { \"description\" : String, \"type\" : String, \"minimum\" : @typeId(\"value\" : \"int\") Number } }, " +
                   "\"required\" : [String] " +
                   "}"
                  );

        // CSV types expect an array of records built from the example header, with every field
        // typed String.
        assertType(typesCatalog.resolveType("CsvType1"),
                   "%type _:csv = @example(\"value\" : \"c1,c2 v1,v2\") [{ \"c1\" : String, \"c2\" : String }]");

        // The expected format id is upper case here and lower case above; the matcher ignores
        // whitespace but not case.
        assertType(typesCatalog.resolveType("CsvType2"),
                   "%type _:CSV = @example(\"value\" : \"c1,c2 1,v1 2,v2\") [{ \"c1\" : String, \"c2\" : String }]");

        // A header-only example is expected to give an array of Nothing, with no record fields.
        assertType(typesCatalog.resolveType("CsvType3"),
                   "%type _:csv = @example(\"value\" : \"c1,c2\") [Nothing]");

        // Copybook fields carry their names as descriptions and are all optional, and group items
        // become nested objects. schemaPath is stripped before comparing.
        assertType(
                typesCatalog.resolveType("CopybookType")
                        .map(this::removeSchemaPath),
                "%type _:Copybook = @typeAlias(\"value\" : \"CopybookType\") @schemaConstruct(\"value\" : SEGMENT) @formatProperties(\"properties\" : {segmentIdent=MR0}) [{ @description(\"value\" : \"COMPANY-NAME\") \"COMPANY-NAME\"? : String, @description(\"value\" : \"CONTACTS\") \"CONTACTS\"? : { @description(\"value\" : \"PRESIDENT\") \"PRESIDENT\"? : { @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String }, @description(\"value\" : \"VP-MARKETING\") \"VP-MARKETING\"? : { @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String }, @description(\"value\" : \"ALTERNATE-CONTACT\") \"ALTERNATE-CONTACT\"? : { @description(\"value\" : \"TITLE\") \"TITLE\"? : String, @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String } }, @description(\"value\" : \"ADDRESS\") \"ADDRESS\"? : String, @description(\"value\" : \"CITY\") \"CITY\"? : String, @description(\"value\" : \"STATE\") \"STATE\"? : String, @description(\"value\" : \"ZIP\") \"ZIP\"? : @int Number }]"
        );

        // Fixed-width fields also record a width and LEFT alignment. The group 'CUSTOMER-NAME' has
        // no width of its own; only its children do.
        assertType(
                typesCatalog.resolveType("FixedWidthType")
                        .map(this::removeSchemaPath),
                "%type _:FixedWidth = @typeAlias(\"value\" : \"FixedWidthType\") @schemaConstruct(\"value\" : SEGMENT) @formatProperties(\"properties\" : {segmentIdent=CR0}) [{ @FieldFormatAnnotation(\"width\" : 1, \"align\" : \"LEFT\") @description(\"value\" : \"TYPE-OF-NAME\") \"TYPE-OF-NAME\"? : String, @description(\"value\" : \"CUSTOMER-NAME\") \"CUSTOMER-NAME\"? : { @FieldFormatAnnotation(\"width\" : 15, \"align\" : \"LEFT\") @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @FieldFormatAnnotation(\"width\" : 8, \"align\" : \"LEFT\") @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String } }]"

        );

        // The Excel, Java, XML and weave-defined JSON types below show no alias annotation, unlike
        // the schema- and example-based ones above.
        assertType(typesCatalog.resolveType("ExcelType2"),
                   "%type _:Excel = { \"name\" : String, \"age\" : Number }");

        assertType(typesCatalog.resolveType("PojoType"),
                   "%type _:Java = { \"name\" : String, \"age\" : Number }");

        assertType(typesCatalog.resolveType("XmlDefinedWithWeaveType"),
                   "%type _:XML = { \"name\" : String, \"age\" : Number }");

        assertType(typesCatalog.resolveType("XmlDefinedWithWeaveType2"),
                   "%type _:XML = { \"name\" : String, \"age\" : Number }");

        assertType(typesCatalog.resolveType("JsonDefinedWithWeaveType"),
                   "%type _:Json = { \"name\" : String, \"age\" : Number }");
        assertType(typesCatalog.resolveType("JsonDefinedWithWeaveType2"),
                   "%type _:Json = { \"name\" : String, \"age\" : Number }");

        assertType(typesCatalog.resolveType("JsonDefinedWithWeaveType3"),
                   "%type _:Json = { \"name\" : String, \"age\" : Number }");
        assertType(typesCatalog.resolveType("JsonDefinedWithWeaveType4"),
                   "%type _:Json = { \"name\" : String, \"age\" : Number }");

        // Type5 must not resolve. Any load problem behind that would only be printed through the
        // notifier, not thrown.
        Assert.assertFalse(typesCatalog.resolveType("Type5").isPresent());

        // XML schema shapes get typeId values for the root and its anonymous type, and the element
        // content prints in double braces.
        assertType(
                typesCatalog.resolveType("XmlShapeWithElemNoNs"),
                "%type _:XML = @typeId(\"value\" : \"#root:Root\") @typeAlias(\"value\" : \"XmlShapeWithElemNoNs\") { \"Root\" : @typeId(\"value\" : \"#AnonType_Root\") @description(\"lang\" : \"en\", \"value\" : \"A user with all the information\") {{ \"name\" : String, \"lastName\" : String, \"male\" : Boolean, \"age\" : Number }} }"
        );

        // The example XML stays entity-escaped in @example. The enums on name and description list
        // the values found in the example items, and 'item' is optional and repeated ('?*').
        assertType(
                typesCatalog.resolveType("XmlExampleWithDefaultElement"),
                "%type _:XML = @typeId(\"value\" : \"#root:root\") @example(\"value\" : \" &lt;root&gt; &lt;item&gt; &lt;name&gt;foo0&lt;/name&gt; &lt;description&gt;foo0&lt;/description&gt; &lt;/item&gt; &lt;item&gt; &lt;name&gt;foo1&lt;/name&gt; &lt;description&gt;foo1&lt;/description&gt; &lt;/item&gt; &lt;/root&gt; \") @typeAlias(\"value\" : \"XmlExampleWithDefaultElement\") { \"root\" : @typeId(\"value\" : \"#AnonType_root\") {{ \"item\"?* : @typeId(\"value\" : \"#AnonType_itemroot\") {{ \"name\" : @enum(\"values\" : [\"foo0\",\"foo1\"]) String, \"description\" : @enum(\"values\" : [\"foo0\",\"foo1\"]) String }} }} }");
    }

    /**
     * Runs the same checks on two files loaded together, so types from both must all be resolvable
     * in one catalog.
     */
    @Test
    public void typesCatalogCanBeLoadedFromXmlFiles() throws Exception
    {
        File testFolder = new File(TESTS_FOLDER, "test-003");
        // Arrays.asList keeps the files in the order given to the loader.
        List<File> appTypesFiles = Arrays.asList(new File(testFolder, "app-types-1.xml"), new File(testFolder, "app-types-2.xml"));

        TypesCatalogXmlLoader typesCatalogXmlLoader = new TypesCatalogXmlLoader();
        TypesCatalog typesCatalog = typesCatalogXmlLoader.loadFiles(appTypesFiles, createTypesCatalogBuilderContext());

        // The expected strings match the single-file test, so splitting the declarations across
        // files must not change any rendered type.
        assertType(typesCatalog.resolveType("Type1"),
                   "%type _:Json = @typeAlias(\"value\" : \"Type1\") { \"number\"? : Number, \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, " +
                   "\"street_name\"? : String }");

        assertType(typesCatalog.resolveType("Type2"),
                   "%type _:Json = @label(\"value\" : \"Example Schema\") @typeAlias(\"value\" : \"Type2\") " +
                   "{ \"firstName\" : String, \"lastName\" : String, " +
                   "@description(\"value\" : \"Age in years\") \"age\"? : @range(\"from\" : 0) @int Number, * : Any }"
                  );

        assertType(typesCatalog.resolveType("Type3"),
                   "%type _:Json = @typeAlias(\"value\" : \"Type3\") { \"number\"? : Number, \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \"street_name\"? : String }");

        assertType(typesCatalog.resolveType("Type4"),
                   "%type _:Json = @example(\"value\" : \"{\\\"title\\\":\\\"Example Schema\\\",\\\"type\\\":\\\"object\\\",\\\"properties\\\":{\\\"firstName\\\":{\\\"type\\\":\\\"string\\\"},\\\"lastName\\\":{\\\"type\\\":\\\"string\\\"},\\\"age\\\":{\\\"description\\\":\\\"Age in years\\\",\\\"type\\\":\\\"integer\\\",\\\"minimum\\\":0}},\\\"required\\\":[\\\"firstName\\\",\\\"lastName\\\"]}\") @typeAlias(\"value\" : \"Type4\") " +
                   "{ \"title\" : String, " +
                   "\"type\" : String, " +
                   "\"properties\" : { \"firstName\" : { \"type\" : String }, \"lastName\" : { \"type\" : String }, \"age\" : { \"description\" : String, \"type\" : String, \"minimum\" : @typeId(\"value\" : \"int\") Number } }, " +
                   "\"required\" : [String] " +
                   "}"
                  );

        assertType(typesCatalog.resolveType("CsvType1"),
                   "%type _:csv = @example(\"value\" : \"c1,c2 v1,v2\") [{ \"c1\" : String, \"c2\" : String }]");

        assertType(typesCatalog.resolveType("CsvType2"),
                   "%type _:CSV = @example(\"value\" : \"c1,c2 1,v1 2,v2\") [{ \"c1\" : String, \"c2\" : String }]");

        assertType(typesCatalog.resolveType("CsvType3"),
                   "%type _:csv = @example(\"value\" : \"c1,c2\") [Nothing]");

        // schemaPath is removed here too, so the compared format properties hold only
        // segmentIdent.
        assertType(
                typesCatalog.resolveType("CopybookType")
                        .map(this::removeSchemaPath),
                "%type _:Copybook = @typeAlias(\"value\" : \"CopybookType\") @schemaConstruct(\"value\" : SEGMENT) @formatProperties(\"properties\" : {segmentIdent=MR0}) [{ @description(\"value\" : \"COMPANY-NAME\") \"COMPANY-NAME\"? : String, @description(\"value\" : \"CONTACTS\") \"CONTACTS\"? : { @description(\"value\" : \"PRESIDENT\") \"PRESIDENT\"? : { @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String }, @description(\"value\" : \"VP-MARKETING\") \"VP-MARKETING\"? : { @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String }, @description(\"value\" : \"ALTERNATE-CONTACT\") \"ALTERNATE-CONTACT\"? : { @description(\"value\" : \"TITLE\") \"TITLE\"? : String, @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String } }, @description(\"value\" : \"ADDRESS\") \"ADDRESS\"? : String, @description(\"value\" : \"CITY\") \"CITY\"? : String, @description(\"value\" : \"STATE\") \"STATE\"? : String, @description(\"value\" : \"ZIP\") \"ZIP\"? : @int Number }]"
        );

        assertType(
                typesCatalog.resolveType("FixedWidthType")
                        .map(this::removeSchemaPath),
                "%type _:FixedWidth = @typeAlias(\"value\" : \"FixedWidthType\") @schemaConstruct(\"value\" : SEGMENT) @formatProperties(\"properties\" : {segmentIdent=CR0}) [{ @FieldFormatAnnotation(\"width\" : 1, \"align\" : \"LEFT\") @description(\"value\" : \"TYPE-OF-NAME\") \"TYPE-OF-NAME\"? : String, @description(\"value\" : \"CUSTOMER-NAME\") \"CUSTOMER-NAME\"? : { @FieldFormatAnnotation(\"width\" : 15, \"align\" : \"LEFT\") @description(\"value\" : \"LAST-NAME\") \"LAST-NAME\"? : String, @FieldFormatAnnotation(\"width\" : 8, \"align\" : \"LEFT\") @description(\"value\" : \"FIRST-NAME\") \"FIRST-NAME\"? : String } }]"

        );

        // ExcelType2 is the only weave-defined type asserted in this test.
        assertType(typesCatalog.resolveType("ExcelType2"),
                   "%type _:Excel = { \"name\" : String, \"age\" : Number }");

        // As in the single-file test, Type5 must not resolve from either file.
        Assert.assertFalse(typesCatalog.resolveType("Type5").isPresent());

        // The XML schema shape loaded from the split files must render the same as in the
        // single-file case.
        assertType(
                typesCatalog.resolveType("XmlShapeWithElemNoNs"),
                "%type _:XML = @typeId(\"value\" : \"#root:Root\") @typeAlias(\"value\" : \"XmlShapeWithElemNoNs\") { \"Root\" : @typeId(\"value\" : \"#AnonType_Root\") @description(\"lang\" : \"en\", \"value\" : \"A user with all the information\") {{ \"name\" : String, \"lastName\" : String, \"male\" : Boolean, \"age\" : Number }} }"
        );
    }
}
