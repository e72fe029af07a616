/*
 * Repeats the type declaration resolution checks, this time with type definitions loaded from more
 * than one file. The operation test reads fixture folder test-004 and passes app-types-1.xml and
 * app-types-2.xml together. It expects mp1 and mp2 to print exactly as in the single-file case.
 * The other tests read test-002 with its single app-types.xml and repeat the message processor
 * expectations for mp3 to mp6. Each test builds its own helper and MyNotifier, and the
 * failed-resolution test reads that notifier's messages.
 */
package org.mule.datasense.enrichment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.datasense.declarations.loader.xml.ExtensionOperationTypeDeclarationXmlLoader;
import org.mule.datasense.declarations.loader.xml.MessageProcessorTypeDeclarationXmlLoader;
import org.mule.datasense.declarations.model.ExtensionOperationTypeDeclaration;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;

/**
 * Relies on BaseTypeDeclarationsTest for TESTS_FOLDER, MyNotifier, createTypeDeclarationsHelper
 * and toString. Helpers and notifiers are created per test and never shared.
 */
public class TypeDeclarationsXmlWithMultipleFilesTest extends BaseTypeDeclarationsTest {

    /**
     * mp1 and mp2 must print the same text as when all types come from one file, so spreading
     * definitions over two files must not change the result.
     */
    @Test
    public void resolutionOfoperationTypeDeclaration() throws Exception {
        // test-004 is the only folder in this class that supplies several type files.
        File testFolder = new File(TESTS_FOLDER, "test-004");
        BaseTypeDeclarationsTest.MyNotifier myNotifier = new MyNotifier();

        // Arrays.asList passes both type files in a fixed order, app-types-1.xml first, together
        // with the operation loader.
        TypeDeclarationsHelper<ExtensionOperationTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Arrays.asList(new File(testFolder, "app-types-1.xml"), new File(testFolder, "app-types-2.xml")), myNotifier, new ExtensionOperationTypeDeclarationXmlLoader());

        // mp1 has an empty parameter list and returns a Message. Its payload and attributes each
        // print the full Type1 record under @typeAlias, with every field optional (?).
        Assert.assertEquals(
                "%type _:Java = () -> @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "  \"payload\" : @typeAlias(\"value\" : \"Type1\") {\n" +
                        "    \"number\"? : Number, \n" +
                        "    \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "    \"street_name\"? : String\n" +
                        "  }, \n" +
                        "  \"attributes\" : @typeAlias(\"value\" : \"Type1\") {\n" +
                        "    \"number\"? : Number, \n" +
                        "    \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "    \"street_name\"? : String\n" +
                        "  }\n" +
                        "}", toString(typeDeclarationsHelper.findTypeDeclaration("mp1").getFunctionType()));

        // Parameters print as name:type joined by a comma with no space, and the absence of output
        // prints as -> void.
        Assert.assertEquals(
                "%type _:Java = (p1:@typeAlias(\"value\" : \"Type1\") {\n" +
                        "  \"number\"? : Number, \n" +
                        "  \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "  \"street_name\"? : String\n" +
                        "},p2:@typeAlias(\"value\" : \"Type1\") {\n" +
                        "  \"number\"? : Number, \n" +
                        "  \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "  \"street_name\"? : String\n" +
                        "}) -> void", toString(typeDeclarationsHelper.findTypeDeclaration("mp2").getFunctionType()));
    }

    @Test
    @Ignore
    public void resolutionOfmessageProcessorTypeDeclaration() throws Exception {
        // From here on, the tests read test-002 with a single type file, not the multi-file folder
        // used above.
        File testFolder = new File(TESTS_FOLDER, "test-002");
        MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        // Input and output are both records of message and variables. var1 is the Type2 alias, an
        // open record with required firstName and lastName and an optional age marked @range from
        // 0 and @int.
        Assert.assertEquals(
                "%type _:Java = (input:{\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : @typeAlias(\"value\" : \"Type1\") {\n" +
                        "      \"number\"? : Number, \n" +
                        "      \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "      \"street_name\"? : String\n" +
                        "    }, \n" +
                        "    \"attributes\" : @typeAlias(\"value\" : \"Type1\") {\n" +
                        "      \"number\"? : Number, \n" +
                        "      \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "      \"street_name\"? : String\n" +
                        "    }\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "    \"var1\" : @label(\"value\" : \"Example Schema\") @typeAlias(\"value\" : \"Type2\") {\n" +
                        "      \"firstName\" : String, \n" +
                        "      \"lastName\" : String, \n" +
                        "      \"age\"? : @range(\"from\" : 0) @int Number, \n" +
                        "      * : Any\n" +
                        "    }\n" +
                        "  }\n" +
                        "}) -> {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : @typeAlias(\"value\" : \"Type1\") {\n" +
                        "      \"number\"? : Number, \n" +
                        "      \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "      \"street_name\"? : String\n" +
                        "    }, \n" +
                        "    \"attributes\" : @typeAlias(\"value\" : \"Type1\") {\n" +
                        "      \"number\"? : Number, \n" +
                        "      \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "      \"street_name\"? : String\n" +
                        "    }\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "    \"var1\" : @label(\"value\" : \"Example Schema\") @typeAlias(\"value\" : \"Type2\") {\n" +
                        "      \"firstName\" : String, \n" +
                        "      \"lastName\" : String, \n" +
                        "      \"age\"? : @range(\"from\" : 0) @int Number, \n" +
                        "      * : Any\n" +
                        "    }\n" +
                        "  }\n" +
                        "}", toString(typeDeclarationsHelper.findTypeDeclaration("mp3").getFunctionType()));
    }

    /**
     * mp4 refers to the unresolvable type XmlExampleWithoutElement for var1. The declaration must
     * still come out with that variable omitted, and an error must be reported.
     */
    @Test
    public void resolutionOfmessageProcessorTypeDeclarationWithFailedToResolveVariableType() throws Exception {
        // The notifier is new for this test, so the contains check below can only match a message
        // raised while building this helper.
        File testFolder = new File(TESTS_FOLDER, "test-002");
        MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        // With the bad variable skipped, message and variables print as empty records and no input
        // is expected.
        Assert.assertEquals(
                "%type _:Java = () -> {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "\n" +
                        "  }\n" +
                        "}", toString(typeDeclarationsHelper.findTypeDeclaration("mp4").getFunctionType()));

        // The whole message text must equal one collected entry, including the [ERROR] prefix, the
        // element name logger and the quoted type expression; changing any part of it breaks this
        // check.
        Assert.assertTrue(myNotifier.getMessages().contains("[ERROR] Failed to resolve variable var1 type expression 'XmlExampleWithoutElement' on element 'logger' custom metadata. It will be skipped from definition. Original error was: Failed to resolve type XmlExampleWithoutElement."));
    }

    @Test
    public void resolutionOfmessageProcessorTypeDeclarationWithXmlShapeVariableType() throws Exception {
        File testFolder = new File(TESTS_FOLDER, "test-002");
        MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        // The declaration is fetched once into a local so the assertion below compares only its
        // printed function type.
        final MessageProcessorTypeDeclaration messageProcessorTypeDeclaration = typeDeclarationsHelper.findTypeDeclaration("mp5");

        // Namespaced names print as {uri}local. Each variable is keyed by its root element, whose
        // fields print inside double braces under their own @typeId and @description.
        Assert.assertEquals(
                "%type _:Java = () -> {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "    \"var0\" : @typeId(\"value\" : \"#root:{http://uri}Root0\") @typeAlias(\"value\" : \"XmlShapeWithElemWithNs0\") {\n" +
                        "      \"{http://uri}Root0\" : @typeId(\"value\" : \"{http://uri}#AnonType_Root0\") @description(\"lang\" : \"en\", \"value\" : \"A user with all the information\") {{\n" +
                        "        \"{http://uri}name\" : String, \n" +
                        "        \"{http://uri}lastName\" : String, \n" +
                        "        \"{http://uri}male\" : Boolean, \n" +
                        "        \"{http://uri}age\" : Number\n" +
                        "      }}\n" +
                        "    }, \n" +
                        "    \"var1\" : @typeId(\"value\" : \"#root:{http://uri}Root1\") @typeAlias(\"value\" : \"XmlShapeWithElemWithNs1\") {\n" +
                        "      \"{http://uri}Root1\" : @typeId(\"value\" : \"{http://uri}#AnonType_Root1\") @description(\"lang\" : \"en\", \"value\" : \"A user with all the information\") {{\n" +
                        "        \"{http://uri}name\" : String, \n" +
                        "        \"{http://uri}lastName\" : String, \n" +
                        "        \"{http://uri}male\" : Boolean, \n" +
                        "        \"{http://uri}age\" : Number\n" +
                        "      }}\n" +
                        "    }\n" +
                        "  }\n" +
                        "}", toString(messageProcessorTypeDeclaration.getFunctionType()));
    }

    /**
     * mp6 takes payload and attributes as arrays of Type1 and has no output, so it prints -> void.
     */
    @Test
    public void resolutionOfmessageProcessorTypeDeclarationWithArray() throws Exception {
        // Uses the same single-file folder as the other message processor tests, so this
        // expectation matches its counterpart in the single-file test class.
        File testFolder = new File(TESTS_FOLDER, "test-002");
        MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        final MessageProcessorTypeDeclaration messageProcessorTypeDeclaration = typeDeclarationsHelper.findTypeDeclaration("mp6");

        // Each array prints as square brackets around the Type1 record, and the empty variables
        // record shows that mp6 declares no variables.
        Assert.assertEquals(
                "%type _:Java = (input:{\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "    \"payload\" : [@typeAlias(\"value\" : \"Type1\") {\n" +
                        "        \"number\"? : Number, \n" +
                        "        \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "        \"street_name\"? : String\n" +
                        "      }], \n" +
                        "    \"attributes\" : [@typeAlias(\"value\" : \"Type1\") {\n" +
                        "        \"number\"? : Number, \n" +
                        "        \"street_type\"? : @enum(\"values\" : [\"Avenue\",\"Street\",\"Boulevard\"]) String, \n" +
                        "        \"street_name\"? : String\n" +
                        "      }]\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "\n" +
                        "  }\n" +
                        "}) -> void", toString(messageProcessorTypeDeclaration.getFunctionType()));
    }
}
