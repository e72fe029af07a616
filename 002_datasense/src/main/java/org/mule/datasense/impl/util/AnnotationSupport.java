package org.mule.datasense.impl.util;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Holds at most one annotation per exact runtime class. An annotation is found only under its own
 * class, never under a superclass or interface.
 *
 * @param <A> the common type of the annotations held
 */
public class AnnotationSupport<A> {

    private final Map<Class<?>, A> annotations = new LinkedHashMap<>();

    public Set<A> getAnnotations() {
        return new LinkedHashSet<>(annotations.values());
    }

    public <T extends A> Optional<T> getAnnotation(Class<T> annotationClass) {
        return Optional.ofNullable(annotationClass.cast(annotations.get(annotationClass)));
    }

    /**
     * Replaces any annotation of the same class.
     */
    public <T extends A> void annotate(T annotation) {
        annotations.put(annotation.getClass(), annotation);
    }

    /**
     * Removes the annotation of the given class and returns it.
     */
    public <T extends A> Optional<T> deannotate(Class<T> annotationClass) {
        return Optional.ofNullable(annotationClass.cast(annotations.remove(annotationClass)));
    }

    public <T extends A> boolean isAnnotatedWith(Class<T> annotationClass) {
        return annotations.containsKey(annotationClass);
    }

    /**
     * Returns the annotation of the given class, creating and storing it first when there is none.
     */
    public <T extends A> T getOrCreateAnnotation(Class<T> annotationClass, Supplier<T> supplier) {
        return getAnnotation(annotationClass).orElseGet(() -> {
            T annotation = supplier.get();
            annotate(annotation);
            return annotation;
        });
    }
}
