/*
 * Stands in for the outside type model's BaseTypeBuilder: the entry builder where the kind of type is chosen.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Each kind method makes a new builder of that kind with this builder's format, records it as the
 * chosen one and returns it for further setup. Build hands off to the builder chosen last, so
 * choosing twice drops the first choice, and building before any choice throws
 * IllegalStateException.
 */
public class BaseTypeBuilder implements TypeBuilder<MetadataType> {

    private final MetadataFormat metadataFormat;
    private TypeBuilder<?> chosen;

    private BaseTypeBuilder(MetadataFormat metadataFormat) {
        this.metadataFormat = metadataFormat;
    }

    public static BaseTypeBuilder create(MetadataFormat metadataFormat) {
        return new BaseTypeBuilder(metadataFormat);
    }

    private <B extends TypeBuilder<?>> B choose(B typeBuilder) {
        this.chosen = typeBuilder;
        return typeBuilder;
    }

    public StringTypeBuilder stringType() {
        return choose(new StringTypeBuilder(metadataFormat));
    }

    public NumberTypeBuilder numberType() {
        return choose(new NumberTypeBuilder(metadataFormat));
    }

    public BooleanTypeBuilder booleanType() {
        return choose(new BooleanTypeBuilder(metadataFormat));
    }

    public AnyTypeBuilder anyType() {
        return choose(new AnyTypeBuilder(metadataFormat));
    }

    public BinaryTypeBuilder binaryType() {
        return choose(new BinaryTypeBuilder(metadataFormat));
    }

    public DateTimeBuilder dateTimeType() {
        return choose(new DateTimeBuilder(metadataFormat));
    }

    public DateTypeBuilder dateType() {
        return choose(new DateTypeBuilder(metadataFormat));
    }

    public LocalDateTimeTypeBuilder localDateTimeType() {
        return choose(new LocalDateTimeTypeBuilder(metadataFormat));
    }

    public LocalTimeTypeBuilder localTimeType() {
        return choose(new LocalTimeTypeBuilder(metadataFormat));
    }

    public TimeTypeBuilder timeType() {
        return choose(new TimeTypeBuilder(metadataFormat));
    }

    public TimeZoneTypeBuilder timeZoneType() {
        return choose(new TimeZoneTypeBuilder(metadataFormat));
    }

    public PeriodTypeBuilder periodType() {
        return choose(new PeriodTypeBuilder(metadataFormat));
    }

    public RegexTypeBuilder regexType() {
        return choose(new RegexTypeBuilder(metadataFormat));
    }

    public VoidTypeBuilder voidType() {
        return choose(new VoidTypeBuilder(metadataFormat));
    }

    public NullTypeBuilder nullType() {
        return choose(new NullTypeBuilder(metadataFormat));
    }

    public NothingTypeBuilder nothingType() {
        return choose(new NothingTypeBuilder(metadataFormat));
    }

    public TypeParameterTypeBuilder typeParameter(String name) {
        return choose(new TypeParameterTypeBuilder(name, metadataFormat));
    }

    public ObjectTypeBuilder objectType() {
        return choose(new ObjectTypeBuilder(metadataFormat));
    }

    public ArrayTypeBuilder arrayType() {
        return choose(new ArrayTypeBuilder(metadataFormat));
    }

    public UnionTypeBuilder unionType() {
        return choose(new UnionTypeBuilder(metadataFormat));
    }

    public TupleTypeBuilder tupleType() {
        return choose(new TupleTypeBuilder(metadataFormat));
    }

    public IntersectionTypeBuilder intersectionType() {
        return choose(new IntersectionTypeBuilder(metadataFormat));
    }

    public FunctionTypeBuilder functionType() {
        return choose(new FunctionTypeBuilder(metadataFormat));
    }

    /**
     * Builds the kind chosen last.
     */
    @Override
    public MetadataType build() {
        if (chosen == null) {
            throw new IllegalStateException("No type was chosen on this builder");
        }
        return chosen.build();
    }
}
