/*
 * Offers factories for type, message and event builders, maps Java classes to metadata types by
 * reflection, and renders types as text. The class mapping tries a fixed chain of kind checks. It
 * then builds an object type from bean getters, recursing into their return types while a visiting
 * set cuts cycles.
 */
package org.mule.datasense.impl.model.types;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.Temporal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.internal.utils.MetadataTypeWriter;
import org.mule.metadata.message.api.MessageMetadataType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

/**
 * Entry points for building types. Types are built in the Java format unless a format is given.
 */
public class TypesHelper {

    public static BaseTypeBuilder getTypeBuilder() {
        return getTypeBuilder(MetadataFormat.JAVA);
    }

    public static BaseTypeBuilder getTypeBuilder(MetadataFormat metadataFormat) {
        return BaseTypeBuilder.create(metadataFormat);
    }

    /**
     * A new builder on every call.
     */
    public static MuleEventMetadataTypeBuilder getMuleEventMetadataTypeBuilder() {
        return MuleEventMetadataType.builder();
    }

    /**
     * A new builder on every call.
     */
    public static MessageMetadataTypeBuilder getMessageMetadataTypeBuilder() {
        return MessageMetadataType.builder();
    }

    /**
     * The type of the named Java class, loaded through the given class loader, or empty when the
     * class cannot be loaded. Simple Java types map to the simple types, arrays and collections to
     * arrays, and other classes to objects with one field per bean property. Properties of JDK
     * classes and properties that lead back to a class being typed are Any.
     */
    public static Optional<MetadataType> getTypeFromJavaClass(String className, ClassLoader classLoader) {
        try {
            // Loading with initialize false does not run static initializers. Loading failures,
            // linkage errors included, give an empty result instead of propagating.
            return Optional.of(getTypeFromJavaClass(Class.forName(className, false, classLoader), new HashSet<>()));
        } catch (ClassNotFoundException | LinkageError e) {
            return Optional.empty();
        }
    }

    private static MetadataType getTypeFromJavaClass(Class<?> type, Set<Class<?>> visiting) {
        BaseTypeBuilder typeBuilder = getTypeBuilder();
        // The checks run top to bottom and the first match wins. So a char becomes a string before
        // the primitive check turns every other primitive into a number, and byte[] becomes binary
        // before the general array case.
        if (type == void.class || type == Void.class) {
            return typeBuilder.voidType().build();
        } else if (type == boolean.class || type == Boolean.class) {
            return typeBuilder.booleanType().build();
        } else if (type == char.class || type == Character.class || type.isEnum() || CharSequence.class.isAssignableFrom(type)) {
            return typeBuilder.stringType().build();
        } else if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            return typeBuilder.numberType().build();
        } else if (type == byte[].class || InputStream.class.isAssignableFrom(type)) {
            return typeBuilder.binaryType().build();
        } else if (type.isArray()) {
            // Arrays other than byte[] recurse into the component type, so int[][] gives an array
            // of arrays of numbers.
            return typeBuilder.arrayType().of(getTypeFromJavaClass(type.getComponentType(), visiting)).build();
        } else if (Collection.class.isAssignableFrom(type)) {
            // A Class object carries no element type, so every collection becomes an array of Any.
            return typeBuilder.arrayType().of(typeBuilder.anyType().build()).build();
        } else if (type == LocalDate.class) {
            return typeBuilder.dateType().build();
        } else if (type == LocalDateTime.class) {
            return typeBuilder.localDateTimeType().build();
        } else if (type == LocalTime.class) {
            return typeBuilder.localTimeType().build();
        } else if (Temporal.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type) || Calendar.class.isAssignableFrom(type)) {
            return typeBuilder.dateTimeType().build();
        } else if (TimeZone.class.isAssignableFrom(type) || ZoneId.class.isAssignableFrom(type)) {
            return typeBuilder.timeZoneType().build();
        } else if (type == Duration.class || type == Period.class) {
            return typeBuilder.periodType().build();
        } else if (type == Pattern.class) {
            return typeBuilder.regexType().build();
        } else if (isJdkClass(type) || visiting.contains(type)) {
            return typeBuilder.anyType().build();
        }

        // A class stays in the visiting set only while its own getters are typed. So the same
        // class met again in a sibling property is typed in full rather than as Any.
        visiting.add(type);
        ObjectTypeBuilder objectTypeBuilder = typeBuilder.objectType();
        // getMethods includes inherited public methods. Sorting by name fixes the field order,
        // since reflection returns methods in no particular order.
        Arrays.stream(type.getMethods())
                .filter(TypesHelper::isPropertyGetter)
                .sorted(Comparator.comparing(Method::getName))
                .forEach(method -> objectTypeBuilder.addField()
                        .key(getPropertyName(method))
                        .value(getTypeFromJavaClass(method.getReturnType(), visiting)));
        visiting.remove(type);
        return objectTypeBuilder.build();
    }

    private static boolean isJdkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.");
    }

    private static boolean isPropertyGetter(Method method) {
        String name = method.getName();
        // Accepts instance methods with no parameters that are not declared by Object, which drops
        // getClass. The name must be getX with a non-void result, or isX returning primitive
        // boolean. A bare get or is fails the length checks.
        return !Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0
                && method.getDeclaringClass() != Object.class
                && ((name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class)
                || (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class));
    }

    private static String getPropertyName(Method method) {
        // Strips the is or get prefix and lowercases the next character, so getURL gives uRL and
        // isActive gives active.
        String name = method.getName().substring(method.getName().startsWith("is") ? 2 : 3);
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * The text form of a type, as the type writer renders it.
     */
    public static String toString(MetadataType metadataType) {
        return new MetadataTypeWriter().toString(metadataType);
    }
}
