/*
 * Supplies metadata for a connector whose lookup operation returns a type picked by the raw value
 * of its "entity" parameter. The constructor loads two record types from one type script through
 * the expression-language metadata service and keeps them in an insertion-ordered map.
 * getOperationMetadata reads that map to put the chosen type into the operation's output, and
 * getMetadataKeys reads it to list the entity names as keys. Every answer is wrapped in the nested
 * Result, whose success depends only on its failure list; source metadata always fails.
 */
package org.mule.datasense.example;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataProvider;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;

/**
 * The runtime metadata of the Shop connector, as the host would answer it: the output of
 * shop:lookup is the type of the entity its "entity" key names.
 */
public class ShopMetadataProvider implements DataSenseMetadataProvider {

    /**
     * Used both to find the selecting parameter and as the part name every key reports.
     */
    private static final String ENTITY = "entity";

    /**
     * Filled once by the constructor; insertion order puts Product before Supplier, and the keys
     * come out in that order.
     */
    private final Map<String, MetadataType> entityTypes = new LinkedHashMap<>();

    public ShopMetadataProvider(ExpressionLanguageMetadataService expressionLanguageMetadataService) {
        String types = "type Product = {sku: String, name: String, price: Number}\n"
                + "type Supplier = {code: String, name: String, country: String}";
        for (String entity : new String[] {"Product", "Supplier"}) {
            // Optional.get() throws NoSuchElementException if the loader gives no type for a name,
            // so construction fails instead of leaving that entity out of the map.
            entityTypes.put(entity, expressionLanguageMetadataService.createTypeLoader(types, MetadataFormat.JAVA)
                    .load(entity).get());
        }
    }

    @Override
    public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst) {
        Optional<OperationModel> operationModel = componentAst.getModel(OperationModel.class);
        // An unknown name such as "Order" makes entityTypes::get return null, which Optional.map
        // turns into empty. That case therefore takes the same failure branch as a component with
        // no entity parameter.
        Optional<MetadataType> entityType = entity(componentAst).map(entityTypes::get);
        if (!operationModel.isPresent() || !entityType.isPresent()) {
            return failure("No entity type for " + componentAst.getLocation().getLocation());
        }
        OperationModel model = operationModel.get();
        // Only the output changes; the name, parameter groups, output attributes and error models
        // are passed through from the component's own model.
        return success(new ImmutableOperationModel(model.getName(), model.getParameterGroupModels(),
                new ImmutableOutputModel(entityType.get(), true), model.getOutputAttributes(), model.getErrorModels()));
    }

    @Override
    public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst) {
        // Fails for every component, whatever it is.
        return failure("The Shop connector has no dynamic sources");
    }

    @Override
    public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst) {
        // LinkedHashSet keeps the map's order, giving one key per loaded entity.
        Set<MetadataKey> keys = new LinkedHashSet<>();
        entityTypes.keySet().forEach(entity -> keys.add(new EntityKey(entity)));
        // The lambda is the keys container and answers with a single category, "entities".
        return success(() -> Collections.singletonMap("entities", keys));
    }

    /**
     * Takes the first parameter whose model is named "entity" and skips parameters that have no
     * model. It returns the raw text unevaluated, and gives empty when no parameter matches or the
     * raw value is null.
     */
    private static Optional<String> entity(ComponentAst componentAst) {
        return componentAst.getParameters().stream()
                .filter(parameter -> parameter.getModel() != null && ENTITY.equals(parameter.getModel().getName()))
                .map(ComponentParameterAst::getRawValue)
                .findFirst();
    }

    private static <T> MetadataResult<T> success(T value) {
        return new Result<>(value, Collections.emptyList());
    }

    private static <T> MetadataResult<T> failure(String message) {
        // The value is null, and the single failure wraps an exception carrying the message,
        // reported against the component.
        return new Result<>(null, Collections.singletonList(MetadataFailure.Builder.newFailure(new Exception(message)).onComponent()));
    }

    /**
     * A success built with a null value still reports isSuccess as true, because only the failure
     * list is checked.
     */
    private static class Result<T> implements MetadataResult<T> {

        private final T value;
        private final List<MetadataFailure> failures;

        Result(T value, List<MetadataFailure> failures) {
            this.value = value;
            this.failures = failures;
        }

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
    }

    /**
     * The id doubles as the display name; every key has no children.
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
            return ENTITY;
        }

        @Override
        public Set<MetadataKey> getChilds() {
            return Collections.emptySet();
        }
    }
}
