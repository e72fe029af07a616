/*
 * Checks that type declarations read from the XML fixtures in folder test-002 print as the
 * expected function types. Each test builds a TypeDeclarationsHelper from app.xml, a single type
 * file app-types.xml, a fresh MyNotifier and a loader. It then looks up a declaration by id, such
 * as mp1, and compares the printed function type with a literal string. The operation test uses
 * ExtensionOperationTypeDeclarationXmlLoader and the message processor tests use
 * MessageProcessorTypeDeclarationXmlLoader. One test also reads the notifier's messages to check
 * that an unresolvable variable type was reported and left out.
 */
package org.mule.datasense.enrichment;

import java.io.File;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.datasense.declarations.loader.xml.ExtensionOperationTypeDeclarationXmlLoader;
import org.mule.datasense.declarations.loader.xml.MessageProcessorTypeDeclarationXmlLoader;
import org.mule.datasense.declarations.model.ExtensionOperationTypeDeclaration;
import org.mule.datasense.declarations.model.MessageProcessorTypeDeclaration;

/**
 * TESTS_FOLDER, MyNotifier, createTypeDeclarationsHelper and toString are inherited from
 * BaseTypeDeclarationsTest. Every test creates its own helper and notifier, so no state carries
 * from one test to another.
 */
public class TypeDeclarationsXmlTest extends BaseTypeDeclarationsTest {

    /**
     * Resolves two operation declarations from one helper. mp1 takes no parameters and returns a
     * Message whose payload and attributes are both the Type1 alias. mp2 takes p1 and p2 of Type1
     * and returns void.
     */
    @Test
    public void resolutionOfoperationTypeDeclaration() throws Exception {
        // Every test in this class reads test-002, whose type definitions sit in a single
        // app-types.xml passed as a one-element list.
        File testFolder = new File(TESTS_FOLDER, "test-002");
        // Written as BaseTypeDeclarationsTest.MyNotifier here and as plain MyNotifier elsewhere;
        // both resolve to the same inherited nested type.
        BaseTypeDeclarationsTest.MyNotifier myNotifier = new MyNotifier();

        // The type argument matches the loader passed as the last argument, so findTypeDeclaration
        // yields ExtensionOperationTypeDeclaration values in this test.
        TypeDeclarationsHelper<ExtensionOperationTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new ExtensionOperationTypeDeclarationXmlLoader());

        // The expected text is compared character for character. The empty () means no parameters,
        // optional fields carry a ?, and each alias prints its full record after @typeAlias, not
        // just the alias name, so payload and attributes both repeat the Type1 fields.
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

        // Parameters print as name:type, separated by a comma with no space, and a declaration
        // without output prints -> void.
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
        File testFolder = new File(TESTS_FOLDER, "test-002");
        BaseTypeDeclarationsTest.MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        // Input and output are both records with message and variables. var1 is expected as the
        // Type2 alias: an open record (* : Any) with required firstName and lastName and an
        // optional age annotated @range from 0 and @int.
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
     * mp4 has a variable whose type expression, XmlExampleWithoutElement, cannot be resolved. The
     * declaration must still be built without that variable, and the failure must reach the
     * notifier as an error.
     */
    @Test
    public void resolutionOfmessageProcessorTypeDeclarationWithFailedToResolveVariableType() throws Exception {
        File testFolder = new File(TESTS_FOLDER, "test-002");
        MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        // Once var1 is dropped and nothing else is declared, message and variables both print as
        // empty records and the parameter list is empty.
        Assert.assertEquals(
                "%type _:Java = () -> {\n" +
                        "  \"message\" : @typeId(\"value\" : \"org.mule.runtime.api.message.Message\") {\n" +
                        "\n" +
                        "  }, \n" +
                        "  \"variables\" : {\n" +
                        "\n" +
                        "  }\n" +
                        "}", toString(typeDeclarationsHelper.findTypeDeclaration("mp4").getFunctionType()));

        // contains needs one collected message to equal this whole text, so any change to the
        // [ERROR] prefix, quoting or wording makes this assertion fail.
        Assert.assertTrue(myNotifier.getMessages().contains("[ERROR] Failed to resolve variable var1 type expression 'XmlExampleWithoutElement' on element 'logger' custom metadata. It will be skipped from definition. Original error was: Failed to resolve type XmlExampleWithoutElement."));
    }

    /**
     * mp5 declares var0 and var1, whose types are XML shapes rooted at namespaced elements Root0
     * and Root1.
     */
    @Test
    public void resolutionOfmessageProcessorTypeDeclarationWithXmlShapeVariableType() throws Exception {
        File testFolder = new File(TESTS_FOLDER, "test-002");
        MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        final MessageProcessorTypeDeclaration messageProcessorTypeDeclaration = typeDeclarationsHelper.findTypeDeclaration("mp5");

        // Element names print as {namespace}local. Each variable is a record keyed by its root
        // element, and that element's fields print between double braces under their own @typeId
        // and @description.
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
     * mp6 expects payload and attributes as arrays of Type1, an empty variables record, and no
     * output.
     */
    @Test
    public void resolutionOfmessageProcessorTypeDeclarationWithArray() throws Exception {
        File testFolder = new File(TESTS_FOLDER, "test-002");
        MyNotifier myNotifier = new MyNotifier();

        TypeDeclarationsHelper<MessageProcessorTypeDeclaration> typeDeclarationsHelper
                = createTypeDeclarationsHelper(new File(testFolder, "app.xml"), Collections.singletonList(new File(testFolder,"app-types.xml")), myNotifier, new MessageProcessorTypeDeclarationXmlLoader());

        final MessageProcessorTypeDeclaration messageProcessorTypeDeclaration = typeDeclarationsHelper.findTypeDeclaration("mp6");

        // An array prints as its element type inside square brackets, so the Type1 record appears
        // between [ and ].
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
