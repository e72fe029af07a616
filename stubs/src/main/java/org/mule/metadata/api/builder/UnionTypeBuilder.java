/*
 * Stands in for the outside type model's UnionTypeBuilder.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.impl.DefaultUnionType;

public class UnionTypeBuilder extends AbstractBuilder<UnionType> {

    private final List<Supplier<MetadataType>> members = new ArrayList<>();

    public UnionTypeBuilder(MetadataFormat metadataFormat) {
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

    public UnionTypeBuilder of(MetadataType member) {
        members.add(part(member));
        return this;
    }

    public UnionTypeBuilder of(TypeBuilder<?> memberBuilder) {
        members.add(part(memberBuilder));
        return this;
    }

    @Override
    public UnionType build() {
        return new DefaultUnionType(members.stream().map(Supplier::get).collect(Collectors.toList()), metadataFormat, annotations);
    }
}
