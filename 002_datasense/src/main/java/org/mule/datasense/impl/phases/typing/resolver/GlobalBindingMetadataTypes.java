package org.mule.datasense.impl.phases.typing.resolver;

import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * The types of the names every expression can use besides the event: mule, server, app, flow,
 * correlationId, authentication, dataType, itemSequenceInfo, error and typedValue. The object
 * types are declared in the expression language and loaded through the expression language
 * metadata service; the others come from their Java classes. A type that cannot be obtained is
 * Any, so no accessor returns null.
 */
public class GlobalBindingMetadataTypes {

    private static final String TYPE_MULE = "Mule";
    private static final String TYPE_SERVER = "Server";
    private static final String TYPE_APP = "App";
    private static final String TYPE_FLOW = "Flow";
    private static final String TYPE_ITEM_SEQUENCE_INFO = "ItemSequenceInfo";
    private static final String TYPE_ERROR = "Error";

    private static final String GLOBAL_BINDINGS_TYPES =
            "%dw 2.0\n" +
            "type Mule = {version: String, home: String, clusterId: String, nodeId: String}\n" +
            "type Server = {dateTime: DateTime, timeZone: String, locale: String, env: {* : String}, fileSeparator: String, " +
            "host: String, ip: String, javaVersion: String, javaVendor: String, osName: String, osArch: String, " +
            "osVersion: String, systemProperties: {* : String}, tmpDir: String, userDir: String, userHome: String, " +
            "userName: String, nanoTime: Number}\n" +
            "type App = {name: String, encoding: String, standalone: Boolean, workDir: String}\n" +
            "type Flow = {name: String}\n" +
            "type ItemSequenceInfo = {position: Number, sequenceSize?: Number}\n" +
            "type Error = {description: String, detailedDescription: String, " +
            "errorType: {namespace: String, identifier: String}, childErrors: Array<Object>}\n";

    private static final String CLASS_AUTHENTICATION = "org.mule.runtime.api.security.Authentication";
    private static final String CLASS_DATA_TYPE = "org.mule.runtime.api.metadata.DataType";
    private static final String CLASS_TYPED_VALUE = "org.mule.runtime.api.metadata.TypedValue";

    private final ExpressionLanguageMetadataService expressionLanguageMetadataService;
    private TypeLoader typeLoader;

    /**
     * Nothing is loaded here; the declarations are loaded the first time a declared type is asked
     * for.
     */
    public GlobalBindingMetadataTypes(ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    }

    private static MetadataType anyType() {
        return TypesHelper.getTypeBuilder().anyType().build();
    }

    private MetadataType loadType(String typeName) {
        if (typeLoader == null) {
            typeLoader = expressionLanguageMetadataService.createTypeLoader(GLOBAL_BINDINGS_TYPES, MetadataFormat.JAVA);
        }
        return typeLoader.load(typeName).orElse(anyType());
    }

    /**
     * Any when the class cannot be loaded.
     */
    public static MetadataType getTypeFromJavaClass(String className) {
        return TypesHelper.getTypeFromJavaClass(className, GlobalBindingMetadataTypes.class.getClassLoader())
                .orElse(anyType());
    }

    public MetadataType muleType() {
        return loadType(TYPE_MULE);
    }

    public MetadataType serverType() {
        return loadType(TYPE_SERVER);
    }

    public MetadataType appType() {
        return loadType(TYPE_APP);
    }

    public MetadataType flowType() {
        return loadType(TYPE_FLOW);
    }

    public MetadataType correlationIdType() {
        return TypesHelper.getTypeBuilder().stringType().build();
    }

    public MetadataType authenticationType() {
        return AuthenticationTypeHolder.AUTHENTICATION_TYPE;
    }

    public MetadataType dataTypeType() {
        return DataTypeTypeHolder.DATA_TYPE_TYPE;
    }

    public MetadataType itemSequenceInfoType() {
        return loadType(TYPE_ITEM_SEQUENCE_INFO);
    }

    public MetadataType typedValueType() {
        return TypedValueTypeHolder.TYPED_VALUE_TYPE;
    }

    public MetadataType errorType() {
        return loadType(TYPE_ERROR);
    }

    /**
     * The Java class types are built once, the first time each is asked for.
     */
    private static class AuthenticationTypeHolder {

        private static final MetadataType AUTHENTICATION_TYPE = getTypeFromJavaClass(CLASS_AUTHENTICATION);
    }

    private static class DataTypeTypeHolder {

        private static final MetadataType DATA_TYPE_TYPE = getTypeFromJavaClass(CLASS_DATA_TYPE);
    }

    private static class TypedValueTypeHolder {

        private static final MetadataType TYPED_VALUE_TYPE = getTypeFromJavaClass(CLASS_TYPED_VALUE);
    }
}
