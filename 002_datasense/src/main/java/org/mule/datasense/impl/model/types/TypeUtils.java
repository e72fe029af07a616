/*
 * Converts between the analyzer's name-keyed event model (EventType holding VarDecl entries) and
 * the Mule message and event metadata types, and combines event types along control-flow paths.
 * The payload, attributes and error parts are stored as VarDecl entries under the reserved names
 * "#payload#", "#attributes#" and "#error#", next to ordinary flow variables. asVarDecls and
 * asEventType go from metadata to VarDecl entries, and asMuleEventMetadataType(EventType) and
 * getMessageMetadataType go back. merge, minus, override, union and intersection build new
 * EventType values from existing ones. When a variable has several candidate types, union and
 * intersection hand them to the ExpressionLanguageMetadataService.
 */
package org.mule.datasense.impl.model.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.UnionTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.VoidType;
import org.mule.metadata.message.api.LocationAnnotation;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;

/**
 * Stateless static helpers, so they can be called in any order; every method that returns an
 * EventType builds a new instance rather than modifying its arguments.
 */
public class TypeUtils {

    public static boolean isAssignable(MetadataType sourceType, MetadataType targetType) {
        // Passes null as the third argument to TypeEquivalence, so this check supplies nothing
        // beyond the two types.
        return TypeEquivalence.canBeAssignedTo(sourceType, targetType, null);
    }

    /**
     * Collects the payload and attributes of a message as entries under the reserved names; an
     * absent part yields no entry, so an empty message gives an empty stream.
     */
    public static Stream<VarDecl> asVarDecls(MessageMetadataType messageMetadataType, boolean includeVoids) {
        Set<VarDecl> varDecls = new HashSet<>();

        messageMetadataType.getPayloadType()
                .filter(metadataType -> includeVoids ? true : !(metadataType instanceof VoidType))
                .ifPresent(metadataType -> varDecls.add(new VarDecl("#payload#", metadataType)));
        messageMetadataType.getAttributesType()
                .filter(metadataType -> includeVoids ? true : !(metadataType instanceof VoidType))
                .ifPresent(metadataType -> varDecls.add(new VarDecl("#attributes#", metadataType)));

        return varDecls.stream();
    }

    /**
     * Keeps void parts, so a VoidType payload still appears as a "#payload#" entry.
     */
    public static Stream<VarDecl> asVarDecls(MessageMetadataType messageMetadataType) {
        return asVarDecls(messageMetadataType, true);
    }

    public static Stream<VarDecl> asVarDecls(MuleEventMetadataType muleEventMetadataType) {
        Set<VarDecl> varDecls = new HashSet<>();

        // A null event yields an empty stream instead of failing.
        if (muleEventMetadataType != null) {
            // Uses the overload that keeps voids, so void payload or attributes types of the
            // event's message still become entries.
            varDecls.addAll(asVarDecls(muleEventMetadataType.getMessageType()).collect(Collectors.toList()));
            muleEventMetadataType.getErrorType().ifPresent(metadataType -> varDecls.add(new VarDecl("#error#", metadataType)));
            // Each variable field becomes an entry named by the local part of its key, and a field
            // that is not required becomes an optional entry.
            muleEventMetadataType.getVariables().getFields().forEach(objectFieldType -> varDecls.add(new VarDecl(objectFieldType.getKey().getName().getLocalPart(), objectFieldType.getValue(), !objectFieldType.isRequired())));
        }

        return varDecls.stream();
    }


    /**
     * Does nothing unless the declaration has metadata and that metadata carries a component
     * location; otherwise the consumer is never called.
     */
    private static void enrichWithLocation(VarDecl dataDeclaration, Consumer<LocationAnnotation> locationAnnotationConsumer) {
        dataDeclaration.getMetadata().ifPresent(varDeclMetadata -> {
            varDeclMetadata.getComponentLocation().ifPresent(componentLocation -> {
                locationAnnotationConsumer.accept(new LocationAnnotation(componentLocation.getLocation()));
            });
        });
    }

    /**
     * Returns the builder unbuilt so callers can still add to it. Each reserved name is routed to
     * its slot in the event and every other name becomes a variable field.
     */
    public static MuleEventMetadataTypeBuilder asMuleEventMetadataType(EventType eventType) {

        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = MuleEventMetadataType.builder();

        if (eventType.getVarDecls() != null) {
            eventType.getVarDecls()
                    .forEach(dataDeclaration -> {
                        MetadataType metadataType = dataDeclaration.getType();

                        Consumer<LocationAnnotation> locationAnnotationConsumer = null;

                        // Reserved names are compared exactly, so a variable that happens to be
                        // named "#payload#" would overwrite the payload slot.
                        if (dataDeclaration.getName().equals("#payload#")) {
                            muleEventMetadataTypeBuilder.message().payload(dataDeclaration.getType());
                            locationAnnotationConsumer = locationAnnotation -> muleEventMetadataTypeBuilder.message().withPayloadAnnotation(locationAnnotation);
                        } else if (dataDeclaration.getName().equals("#attributes#")) {
                            muleEventMetadataTypeBuilder.message().attributes(dataDeclaration.getType());
                            locationAnnotationConsumer = locationAnnotation -> muleEventMetadataTypeBuilder.message().withAttributesAnnotation(locationAnnotation);
                        } else if (dataDeclaration.getName().equals("#error#")) {
                            // No location consumer is set for the error entry, so its location
                            // metadata is never attached.
                            muleEventMetadataTypeBuilder.error(dataDeclaration.getType());
                        } else {
                            ObjectFieldTypeBuilder variableField = muleEventMetadataTypeBuilder.addVariableField(dataDeclaration.getName());
                            variableField.value(metadataType);
                            // Maps the entry's optional flag onto the field: optional true gives
                            // required false.
                            variableField.required(!dataDeclaration.isOptional());
                            locationAnnotationConsumer = locationAnnotation -> variableField.with(locationAnnotation);
                        }

                        // Only payload, attributes and variable entries reach this point with a
                        // consumer.
                        if (locationAnnotationConsumer != null) {
                            enrichWithLocation(dataDeclaration, locationAnnotationConsumer);
                        }
                    });

        }

        return muleEventMetadataTypeBuilder;
    }

    public static EventType asEventType(MuleEventMetadataType muleEventMetadataType) {
        // Round trip from event metadata back to VarDecl entries, including error and variables.
        return new EventType(TypeUtils.asVarDecls(muleEventMetadataType));
    }

    public static EventType annotate(EventType eventType, VarDeclMetadata varDeclMetadata) {
        // Replaces the metadata of every entry with the given one, keeping names and types.
        return new EventType(eventType.getVarDecls().map(varDecl -> new VarDecl(varDecl.getName(), varDecl.getType(), varDeclMetadata)));
    }


    /**
     * Keeps every entry except the error entry; meant to be passed to filter to drop the error
     * part of an event.
     */
    public static final Predicate<? super VarDecl> USE_EVENT_PREDICATE = varDecl -> {
        return !varDecl.getName().equals("#error#");
    };

    public static EventType filter(EventType eventType, Predicate<? super VarDecl> predicate) {
        return new EventType(eventType.getVarDecls().filter(predicate));
    }

    /**
     * A null side returns the other side unchanged, so merging with null is a no-op.
     */
    public static EventType merge(EventType eventType1, EventType eventType2) {
        if (eventType1 == null)
            return eventType2;

        if (eventType2 == null)
            return eventType1;

        // eventType2's entries go into the set first; under the Set contract an entry of
        // eventType1 that is equal to one already present is not added, so eventType2's copy is
        // kept.
        Set<VarDecl> collect = eventType2.getVarDecls().collect(Collectors.toSet());
        collect.addAll(eventType1.getVarDecls().collect(Collectors.toSet()));
        return new EventType(collect.stream());
    }


    /**
     * Removes by name only: an entry of eventType1 is dropped when eventType2 has any entry with
     * that name, whatever its type. A null eventType1 stays null; a null eventType2 removes
     * nothing.
     */
    public static EventType minus(EventType eventType1, EventType eventType2) {
        if (eventType1 == null) {
            return null;
        }

        if (eventType2 == null) {
            return eventType1;
        }

        return new EventType(eventType1.getVarDecls().filter(varDecl -> !eventType2.get(varDecl.getName()).isPresent()));
    }

    /**
     * Lets metadataType2 take precedence over metadataType1, part by part when metadataType1 is a
     * message. When metadataType1 is not a message, metadataType2 is returned as is.
     */
    public static MetadataType override(MetadataType metadataType1, MetadataType metadataType2) {

        if (metadataType1 == null) {
            return metadataType2;
        }

        if (metadataType2 == null) {
            return metadataType1;
        }

        MessageMetadataTypeBuilder messageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();

        MetadataType result;

        if (metadataType1 instanceof MessageMetadataType) {

            MessageMetadataType messageMetadataType1 = (MessageMetadataType)metadataType1;

            if (metadataType2 instanceof MessageMetadataType) {
                MessageMetadataType messageMetadataType2 = (MessageMetadataType) metadataType2;

                // The payload comes from metadataType2 if present, else from metadataType1; for
                // example overriding message(payload A, attributes B) with message(payload C)
                // gives payload C, attributes B.
                MetadataType payloadMetadataType = messageMetadataType2.getPayloadType().orElse(
                        messageMetadataType1
                        .getPayloadType()
                        .orElse(null));

                if (payloadMetadataType != null) {
                    messageMetadataTypeBuilder.payload(payloadMetadataType);
                }

                MetadataType attributesMetadataType = messageMetadataType2.getAttributesType()
                        .orElse(
                                messageMetadataType1
                                .getAttributesType()
                                .orElse(null)
                        );

                if (attributesMetadataType != null) {
                    messageMetadataTypeBuilder.attributes(attributesMetadataType);
                }
            } else {
                // A non-message metadataType2 is treated as a new payload: message(A, B)
                // overridden by plain type C becomes message(C, B).
                messageMetadataTypeBuilder.payload(metadataType2);
                messageMetadataType1.getAttributesType().ifPresent(messageMetadataTypeBuilder::attributes);
            }

            result = messageMetadataTypeBuilder.build();
        } else {
            result = metadataType2;
        }

        return result;
    }

    /**
     * A fresh unification object is created per call, so no state is shared between calls; the
     * resulting map is the form that substitute takes.
     */
    public static Optional<Map<String, MetadataType>> unifyTypes(MetadataType type1, MetadataType type2) {
        MetadataTypeUnification metadataTypeUnification = new MetadataTypeUnification();
        return metadataTypeUnification.unify(type1, type2);
    }

    public static MetadataType substitute(MetadataType metadataType, Map<String, MetadataType> substitution) {
        // A null or empty substitution returns the input type unchanged, with no transformation
        // pass.
        if ((substitution != null) && !substitution.isEmpty()) {
            MetadataTypeSubstitution metadataTypeSubstitution = new MetadataTypeSubstitution(substitution);
            return metadataTypeSubstitution.transform(metadataType);
        }

        return metadataType;
    }

    /**
     * Combines event types from alternative paths: every variable seen in any input is kept, its
     * candidate types are unified, and it becomes optional when some input lacks it. A null or
     * empty list gives an empty EventType.
     */
    public static EventType union(List<EventType> eventTypes, ExpressionLanguageMetadataService expressionLanguageMetadataService) {

        if ((eventTypes == null) || (eventTypes.size() == 0))
            return new EventType();

        Map<String, List<MetadataType>> metadataTypesByVar = new HashMap<>();
        Map<String, Integer> metadataTypesCountByVar = new HashMap<>();

        eventTypes.forEach(eventType -> {
            eventType.getVarDecls().forEach(varDecl -> {
                List<MetadataType> metadataTypes = metadataTypesByVar.get(varDecl.getName());
                int count;
                if (metadataTypes == null) {
                    metadataTypes = new ArrayList<>();
                    metadataTypesByVar.put(varDecl.getName(), metadataTypes);
                    count = 0;
                } else {
                    // The count always grows together with the type list, so count ends equal to
                    // the number of types recorded for the name.
                    count = metadataTypesCountByVar.get(varDecl.getName());
                }

                metadataTypes.add(varDecl.getType());
                metadataTypesCountByVar.put(varDecl.getName(), count + 1);
            });
        });

        List<VarDecl> varDecls = new ArrayList<>();

        metadataTypesByVar.entrySet().forEach(metadataTypesByVarEntry -> {
            String varName = metadataTypesByVarEntry.getKey();
            List<MetadataType> typeList = metadataTypesByVarEntry.getValue();
            Integer count = metadataTypesCountByVar.get(varName);

            // Every name in the map was added with at least one type, so this holds for each
            // entry.
            if (count > 0) {
                VarDecl varDecl = null;
                // a variable missing from some of the event types becomes optional
                boolean optional = (count < eventTypes.size());
                MetadataType metadataType;
                // A single candidate is used directly; only with two or more does the service
                // unify them.
                if (typeList.size() == 1) {
                    metadataType = typeList.iterator().next();
                } else {
                    metadataType = expressionLanguageMetadataService.unify(typeList);
                }

                varDecl = new VarDecl(varName, metadataType, optional);

                varDecls.add(varDecl);
            }
        });

        return new EventType(varDecls.stream());
    }



    /**
     * Combines event types by collecting, for each variable name, the types it has across the
     * inputs and intersecting them. Unlike union, no entry is marked optional here, and a null or
     * empty list gives an empty EventType.
     */
    public static EventType intersection(List<EventType> eventTypes, ExpressionLanguageMetadataService expressionLanguageMetadataService) {

        if ((eventTypes == null) || (eventTypes.size() == 0))
            return new EventType();

        Map<String, List<MetadataType>> metadataTypesByVar = new HashMap<>();

        eventTypes.forEach(eventType -> {
            eventType.getVarDecls().forEach(varDecl -> {
                List<MetadataType> metadataTypes = metadataTypesByVar.get(varDecl.getName());
                if (metadataTypes == null) {
                    metadataTypes = new ArrayList<>();
                    metadataTypesByVar.put(varDecl.getName(), metadataTypes);
                }

                metadataTypes.add(varDecl.getType());
            });
        });

        List<VarDecl> varDecls = new ArrayList<>();

        metadataTypesByVar.entrySet().forEach(stringListEntry -> {
            String varName = stringListEntry.getKey();
            List<MetadataType> typeList = stringListEntry.getValue();

            if (typeList.size() > 0) {
                VarDecl varDecl = null;

                // A variable recorded once keeps its single type without calling the service.
                if (typeList.size() == 1) {
                    varDecl = new VarDecl(varName, typeList.iterator().next());
                } else {
                    List<MetadataType> metadataTypeList = new ArrayList<>();

                    // simple types are deduplicated, other types are kept as they are
                    typeList.forEach(metadataType -> {
                        // Deduplication uses the types' equals: for string, string, object the
                        // list becomes string, object before intersecting.
                        if (metadataType instanceof SimpleType) {
                            if (!metadataTypeList.contains(metadataType)) {
                                metadataTypeList.add(metadataType);
                            }
                        } else {
                            metadataTypeList.add(metadataType);
                        }
                    });

                    MetadataType metadataType;

                    // If deduplication leaves one type, for example string, string, it is used
                    // directly instead of calling intersect.
                    if (metadataTypeList.size() == 1) {
                        metadataType = metadataTypeList.iterator().next();
                    } else {
                        metadataType = expressionLanguageMetadataService.intersect(metadataTypeList);
                    }

                    varDecl = new VarDecl(varName, metadataType);
                }

                varDecls.add(varDecl);
            }
        });

        return new EventType(varDecls.stream());
    }

    /**
     * Entries are keyed by name; eventType2 adds new names and, for shared names, the types are
     * combined with the MetadataType override above. A null side returns the other side.
     */
    public static EventType override(EventType eventType1, EventType eventType2) {
        if (eventType1 == null) {
            return eventType2;
        }

        if (eventType2 == null) {
            return eventType1;
        }

        Map<String, VarDecl> varDecls = new HashMap<>();
        eventType1.getVarDecls().forEach(varDecl -> varDecls.put(varDecl.getName(), varDecl));

        eventType2.getVarDecls().forEach(varDecl -> {
            VarDecl overridenVarDecl = varDecls.get(varDecl.getName());
            if (overridenVarDecl != null) {
                // The optional flag of a shared name comes from eventType2, while its type is the
                // override of eventType1's type by eventType2's.
                varDecls.put(overridenVarDecl.getName(),
                        new VarDecl(
                                overridenVarDecl.getName(),
                                override(overridenVarDecl.getType(), varDecl.getType()),
                                varDecl.isOptional())
                );
            } else {
                varDecls.put(varDecl.getName(), varDecl);
            }
        });

        return new EventType(varDecls.values().stream());
    }

    /**
     * Wraps a type as the payload of an otherwise empty event; a null type gives an event with no
     * payload entry.
     */
    public static EventType createEventType(MetadataType metadataType) {
        MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        if (metadataType != null) {
            muleEventMetadataTypeBuilder.message().payload(metadataType);
        }
        MuleEventMetadataType muleEventMetadataType = muleEventMetadataTypeBuilder.build();
        return asEventType(muleEventMetadataType);
    }

    /**
     * Empty when the type is null, is not a MessageMetadataType, or has no payload; a plain
     * non-message type is not treated as a payload.
     */
    public static Optional<MetadataType> getMessagePayloadType(MetadataType metadataType) {

        if (metadataType == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(metadataType instanceof MessageMetadataType ? ((MessageMetadataType) metadataType).getPayloadType().orElse(null) : null);
    }

    public static Optional<MetadataType> getMessageAttributesType(MetadataType metadataType) {

        if (metadataType == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(metadataType instanceof MessageMetadataType ? ((MessageMetadataType) metadataType).getAttributesType().orElse(null) : null);
    }

    /**
     * Rebuilds a message from the "#payload#" and "#attributes#" entries; empty when the event is
     * null or has neither, so a message with no parts is never returned.
     */
    public static Optional<MessageMetadataType> getMessageMetadataType(EventType eventType) {

        if (eventType == null) {
            return Optional.empty();
        }

        VarDecl messagePayload = eventType.get("#payload#").orElse(null);
        VarDecl messageAttributes = eventType.get("#attributes#").orElse(null);

        if ((messagePayload == null) && (messageAttributes == null)) {
            return Optional.empty();
        }

        MessageMetadataTypeBuilder messageMetadataTypeBuilder = TypesHelper.getMessageMetadataTypeBuilder();

        eventType.get("#payload#").ifPresent(varDecl -> {
            messageMetadataTypeBuilder.payload(varDecl.getType());
        });

        eventType.get("#attributes#").ifPresent(varDecl -> {
            messageMetadataTypeBuilder.attributes(varDecl.getType());
        });

        return Optional.of(messageMetadataTypeBuilder.build());
    }

    /**
     * True only when the type's TypeIdAnnotation value equals the runtime Message class name; a
     * type without that annotation gives false.
     */
    private static boolean isMessageMetadataType(MetadataType elementMetadataType) {
        return elementMetadataType.getAnnotation(TypeIdAnnotation.class)
                .map(TypeIdAnnotation::getValue)
                .map(Message.class.getName()::equals)
                .orElse(false);
    }


    public static MessageMetadataType asMessageMetadataTypeOrEmptyMessage(MessageMetadataType messageMetadataType) {
        // Falls back to a freshly built empty message when the given one is not an ObjectType
        // carrying the Message type id.
        return asMessageMetadataType(messageMetadataType).orElse(TypesHelper.getMessageMetadataTypeBuilder().build());
    }

    public static Optional<MessageMetadataType> asMessageMetadataType(MetadataType metadataType) {
        Optional<MessageMetadataType> result = Optional.empty();

        // Requires both an ObjectType and the Message type id before rebuilding the type as a
        // message.
        if (metadataType instanceof ObjectType && isMessageMetadataType(metadataType)) {
            result = Optional.of(MessageMetadataType.builder((ObjectType) metadataType))
                    .map(MessageMetadataTypeBuilder::build);
        }

        return result;
    }

    public static Optional<MuleEventMetadataType> asMuleEventMetadataType(MetadataType metadataType) {
        Optional<MuleEventMetadataType> result = Optional.empty();

        // Accepts any ObjectType without the type-id check used for messages, so any object type
        // is rebuilt as an event.
        if (metadataType instanceof ObjectType) {
            result = Optional.of(MuleEventMetadataType.builder((ObjectType) metadataType))
                    .map(MuleEventMetadataTypeBuilder::build);
        }

        return result;
    }

    public static TypeBindings buildTypeBindings(MuleEventMetadataType muleEventMetadataType, TypeBindings typeBindings) {
        TypeBindings.Builder builder = TypeBindings.builder();
        // The given bindings are added before those derived from the event, and the result is a
        // new TypeBindings built from both.
        builder.addAll(typeBindings);
        builder.addAll(TypeBindings.builder(muleEventMetadataType).build());
        return builder.build();
    }

    /**
     * Strips NullType members from a union. Non-union input is returned as is, so a bare NullType
     * passes through.
     */
    public static MetadataType removeNullsFromUnionMetadataType(MetadataType metadataType) {
        if (!(metadataType instanceof UnionType)) {
            return metadataType;
        }

        UnionType unionType = (UnionType)metadataType;

        List<MetadataType> metadataTypes = unionType.getTypes()
                .stream()
                .filter(elementMetadataType -> !(elementMetadataType instanceof NullType))
                .collect(Collectors.toList());

        // A union made only of nulls collapses to a single null type, not an empty union.
        if (metadataTypes.size() == 0) {
            return TypesHelper.getTypeBuilder().nullType().build();
        }

        // One remaining member is returned by itself: a union of string and null becomes string.
        if (metadataTypes.size() == 1) {
            return metadataTypes.iterator().next();
        }

        // Two or more remaining members form a new union, for example a union of A, B and null
        // becomes a union of A and B.
        UnionTypeBuilder unionTypeBuilder = TypesHelper.getTypeBuilder().unionType();

        metadataTypes.forEach(unionTypeBuilder::of);

        return unionTypeBuilder.build();
    }
}
