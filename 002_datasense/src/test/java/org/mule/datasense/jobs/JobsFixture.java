/*
 * Builds what the tests hand to DefaultDataSense, reading everything from /jobs on the test
 * classpath. applicationModel parses the named configuration files with the Shop extension model
 * and attaches orders-types.xml as types data. dataSenseProvider pairs that extension model with
 * the shared expression-language service and an optional metadata provider. payload, variable and
 * field unwrap resolved event types by casting and calling get(), so an unexpected shape throws.
 * ShopMetadataProvider computes lookup output and metadata keys from its two entity types, with
 * EntityKey as the key it returns.
 */
package org.mule.datasense.jobs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.datasense.api.metadataprovider.ApplicationModel;
import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.datasense.api.metadataprovider.DataSenseProvider;
import org.mule.datasense.api.metadataprovider.DefaultApplicationModel;
import org.mule.datasense.api.metadataprovider.DefaultDataSenseProvider;
import org.mule.datasense.api.metadataprovider.ExtensionsProviderFromJson;
import org.mule.datasense.impl.util.LocationUtils;
import org.mule.datasenseapi.api.metadataprovider.ExtensionsProvider;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.metadata.standin.StandInExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.DefaultMetadataBuilder;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.xml.AstXmlParser;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;

/**
 * Joins the real classes as a caller does: the configuration files under jobs/ are read by the
 * AstXmlParser with the Shop connector's extension model (jobs/shop-extension.json, read by
 * ExtensionsProviderFromJson) into a DefaultApplicationModel with jobs/orders-types.xml; the
 * DefaultDataSenseProvider has the expression-language stand-in and, when given, a metadata
 * provider.
 */
public class JobsFixture {

    /**
     * One service is shared across the fixture: it loads the Shop entity types and types
     * expressions in DataSenseJobsTest.
     */
    public static final ExpressionLanguageMetadataService EXPRESSION_LANGUAGE = new StandInExpressionLanguageMetadataService();

    public static ExtensionsProvider extensionsProvider() {
        // The extension model is read anew on each call, and both the parser and the provider use
        // it.
        return new ExtensionsProviderFromJson().create(Collections.singleton(read("shop-extension.json")));
    }

    public static ApplicationModel applicationModel(String... configs) {
        // Each name maps to a classpath URI under /jobs.
        URI[] uris = Arrays.stream(configs).map(JobsFixture::uri).toArray(URI[]::new);
        // The resource resolver argument is null here, while ApplicationModelRulesTest builds its
        // own model with a resolver for relative locations.
        return new DefaultApplicationModel("orders",
                AstXmlParser.builder().withExtensionModels(extensionsProvider().getExtensions()).build().parse(uris),
                Collections.singletonList(read("orders-types.xml")), null);
    }

    public static DataSenseProvider dataSenseProvider(DataSenseMetadataProvider dataSenseMetadataProvider) {
        // dataSenseMetadataProvider may be null, which leaves the declared operation models in
        // place, as resolveComponentWithoutMetadataProviderGivesTheDeclaredOutput shows.
        return new DefaultDataSenseProvider(extensionsProvider(), dataSenseMetadataProvider, null, EXPRESSION_LANGUAGE,
                new DefaultMetadataBuilder());
    }

    public static Location location(String path) {
        // Paths separate segments with '/', for example "orders/processors/4/processors/0" for the
        // first processor inside the foreach.
        return LocationUtils.valueOf(path);
    }

    public static MetadataType payload(Optional<MetadataType> eventType) {
        // Throws if the event type is absent or has no payload type.
        return ((MuleEventMetadataType) eventType.get()).getMessageType().getPayloadType().get();
    }

    public static MetadataType variable(Optional<MetadataType> eventType, String name) {
        // Variables form an object type whose field names are the variable names, so lookup reuses
        // field.
        return field(((MuleEventMetadataType) eventType.get()).getVariables(), name);
    }

    public static MetadataType field(MetadataType objectType, String name) {
        // Throws ClassCastException for a non-object type and NoSuchElementException for an absent
        // field.
        return ((ObjectType) objectType).getFieldByName(name).get().getValue();
    }

    private static URI uri(String name) {
        try {
            // getResource gives null for a missing file, which makes this line throw
            // NullPointerException.
            return JobsFixture.class.getResource("/jobs/" + name).toURI();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String read(String name) {
        try (InputStream inputStream = JobsFixture.class.getResourceAsStream("/jobs/" + name)) {
            // Reads the whole resource as UTF-8 text, and try-with-resources closes the stream.
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The runtime metadata of the Shop connector: the output of shop:lookup is the type of the
     * entity its "entity" key names, and the keys are the entities.
     */
    public static class ShopMetadataProvider implements DataSenseMetadataProvider {

        /**
         * Insertion order, Product then Supplier, sets the order of the metadata keys and of the
         * enum built from them.
         */
        private final Map<String, MetadataType> entityTypes = new LinkedHashMap<>();

        public ShopMetadataProvider() {
            // Both types come from one source text, and each load picks one by name.
            String types = "type Product = {sku: String, name: String, price: Number}\n"
                    + "type Supplier = {code: String, name: String, country: String}";
            for (String entity : new String[] {"Product", "Supplier"}) {
                // get() throws if the loader finds no type by that name.
                entityTypes.put(entity, EXPRESSION_LANGUAGE.createTypeLoader(types, MetadataFormat.JAVA).load(entity).get());
            }
        }

        @Override
        public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst) {
            OperationModel model = componentAst.getModel(OperationModel.class).get();
            // The raw value of the entity parameter in group General selects the type: "Product"
            // gives the Product type, and any other value gives null.
            MetadataType entityType = entityTypes.get(componentAst.getParameter("General", "entity").getRawValue());
            if (entityType == null) {
                // A null value with a failure makes isSuccess false.
                return result(null, "No entity type for " + componentAst.getLocation().getLocation());
            }
            // Everything from the declared model is copied except the output, which becomes the
            // entity's type.
            return result(new ImmutableOperationModel(model.getName(), model.getParameterGroupModels(),
                    new ImmutableOutputModel(entityType, true), model.getOutputAttributes(), model.getErrorModels()), null);
        }

        @Override
        public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst) {
            // Every source request fails.
            return result(null, "The Shop connector has no dynamic sources");
        }

        @Override
        public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst) {
            Set<MetadataKey> keys = new LinkedHashSet<>();
            // One key per entity, in map order.
            entityTypes.keySet().forEach(entity -> keys.add(new EntityKey(entity)));
            // All keys go under a single category, entities.
            return result(() -> Collections.singletonMap("entities", keys), null);
        }

        private static <T> MetadataResult<T> result(T value, String failure) {
            // A null failure gives an empty list and a successful result, while text becomes one
            // failure on the component.
            List<MetadataFailure> failures = failure == null ? Collections.emptyList()
                    : Collections.singletonList(MetadataFailure.Builder.newFailure(new Exception(failure)).onComponent());
            // isSuccess is derived from the failure list rather than from whether value is null.
            return new MetadataResult<T>() {

                @Override
                public boolean isSuccess() {
                    return failures.isEmpty();
                }

                @Override
                public T get() {
                    return value;
                }

                @Override
                public List<MetadataFailure> getFailures() {
                    return failures;
                }
            };
        }
    }

    /**
     * A key whose id is also its display name, with the fixed part name entity and no children.
     */
    private static class EntityKey implements MetadataKey {

        private final String id;

        EntityKey(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return id;
        }

        @Override
        public String getPartName() {
            return "entity";
        }

        @Override
        public Set<MetadataKey> getChilds() {
            return Collections.emptySet();
        }
    }
}
