/*
 * Maps a parsed type expression to the metadata type it denotes by walking the expression tree
 * recursively. A name is looked up in the types catalog. An array resolves its item type first and
 * then wraps it. A union resolves each member in order and then combines them. For example, `A[] |
 * B` becomes a union of an array of A's type and B's type. Any lookup failure stops the walk as a
 * TypeResolverException.
 */
package org.mule.datasense.types.resolver;

import java.util.ArrayList;
import java.util.List;

import org.mule.datasense.catalog.model.TypesCatalog;
import org.mule.datasense.catalog.model.resolver.TypeResolverException;
import org.mule.datasense.types.model.ArrayTypeExpression;
import org.mule.datasense.types.model.TypeExpression;
import org.mule.datasense.types.model.TypeReference;
import org.mule.datasense.types.model.UnionTypeExpression;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Turns a type expression into the metadata type it denotes, looking the referenced names up in a types catalog.
 */
public class TypeExpressionResolver {

    /**
     * The only source of named types, consulted at every reference leaf of the tree.
     */
    private final TypesCatalog typesCatalog;

    public TypeExpressionResolver(TypesCatalog typesCatalog) {
        this.typesCatalog = typesCatalog;
    }

    /**
     * @throws TypeResolverException when a referenced type is not in the catalog or fails to resolve
     */
    public MetadataType resolve(TypeExpression typeExpression) throws TypeResolverException {
        // Dispatch is on the runtime class. A null expression matches no branch and ends at the
        // final throw.
        if (typeExpression instanceof TypeReference) {
            String name = ((TypeReference) typeExpression).getName();
            // An empty lookup result becomes an exception that names the missing type.
            return typesCatalog.resolveType(name)
                    .orElseThrow(() -> new TypeResolverException("Failed to resolve type " + name + "."));
        } else if (typeExpression instanceof ArrayTypeExpression) {
            MetadataType itemType = resolve(((ArrayTypeExpression) typeExpression).getItemType());
            // The array is always built in JAVA format, whatever format the item type came from.
            ArrayTypeBuilder arrayTypeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA).arrayType();
            arrayTypeBuilder.of(itemType);
            return arrayTypeBuilder.build();
        } else if (typeExpression instanceof UnionTypeExpression) {
            // Every member is resolved before the builder exists, so the first unresolvable member
            // aborts the whole union.
            List<MetadataType> types = new ArrayList<>();
            for (TypeExpression member : ((UnionTypeExpression) typeExpression).getTypes()) {
                types.add(resolve(member));
            }
            UnionTypeBuilder unionTypeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA).unionType();
            types.forEach(unionTypeBuilder::of);
            return unionTypeBuilder.build();
        }
        // Reached for any other TypeExpression subclass, or for null.
        throw new TypeResolverException("Unsupported type expression " + typeExpression + ".");
    }
}
