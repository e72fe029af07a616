package org.mule.datasense.catalog.model.resolver.loaders;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

/**
 * The type loader factories by format and shape format. It starts with the factories the service
 * loader finds; a factory registered later replaces one with the same keys.
 */
public class TypeLoaderRegistry {

    private final Map<String, TypeLoaderFactory> factories = new LinkedHashMap<>();

    public TypeLoaderRegistry(Class<TypeLoaderFactory> serviceClass) {
        ServiceLoader.load(serviceClass).forEach(this::register);
    }

    public void register(TypeLoaderFactory typeLoaderFactory) {
        factories.put(key(typeLoaderFactory.getFormatId(), typeLoaderFactory.getShapeFormatId()), typeLoaderFactory);
    }

    /**
     * The factory for exactly this format, else one that serves every format.
     */
    public Optional<TypeLoaderFactory> getFactory(String formatId, String shapeFormatId) {
        TypeLoaderFactory typeLoaderFactory = factories.get(key(formatId, shapeFormatId));
        if (typeLoaderFactory == null) {
            typeLoaderFactory = factories.get(key(TypeLoaderFactory.ANY_FORMAT, shapeFormatId));
        }
        return Optional.ofNullable(typeLoaderFactory);
    }

    private static String key(String formatId, String shapeFormatId) {
        return formatId + "/" + shapeFormatId;
    }
}
