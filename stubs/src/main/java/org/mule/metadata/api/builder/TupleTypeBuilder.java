/*
 * Stands in for the outside type model's TupleTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultTupleType;

public class TupleTypeBuilder extends AbstractBuilder<MetadataType> {

    private final List<Supplier<MetadataType>> members = new ArrayList<>();

    public TupleTypeBuilder(MetadataFormat metadataFormat) {
        super(metadataFormat);
    }

    /**
     * Adds a member, to be chosen on the returned builder; members keep the order they were added in.
     */
    public BaseTypeBuilder of() {
        BaseTypeBuilder memberBuilder = BaseTypeBuilder.create(metadataFormat);
        members.add(part(memberBuilder));
        return memberBuilder;
    }

    public TupleTypeBuilder of(MetadataType member) {
        members.add(part(member));
        return this;
    }

    public TupleTypeBuilder of(TypeBuilder<?> memberBuilder) {
        members.add(part(memberBuilder));
        return this;
    }

    @Override
    public MetadataType build() {
        return new DefaultTupleType(members.stream().map(Supplier::get).collect(Collectors.toList()), metadataFormat, annotations);
    }
}
