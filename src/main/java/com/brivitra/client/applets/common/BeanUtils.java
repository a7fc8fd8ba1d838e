/*
 * Copies bean properties with Spring's BeanUtils. It can fill one existing target, or build a new
 * instance for each element of a list. An optional callback lets the caller set what a plain
 * same-name property copy does not. Whenever the callback is non-null it runs after the copy, so
 * it sees the copied values and may overwrite them.
 */
package com.brivitra.client.applets.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class BeanUtils {

    /**
     * A null or empty input gives a new empty ArrayList. Otherwise it returns one new T per
     * element, in input order, each made through clazz's no-argument constructor.
     */
    public static <E, T> List<T> convertCollection(List<E> objList, Class<T> clazz, BiConsumer<? super E, ? super T> callback) {
        if (CollectionUtils.isEmpty(objList)) {
            return new ArrayList<>();
        }
        return objList.stream().map(
                obj -> {
                    T instant = org.springframework.beans.BeanUtils.instantiate(clazz);
                    // Copies first, so the callback below can read or correct any copied property.
                    org.springframework.beans.BeanUtils.copyProperties(obj, instant);
                    if (callback != null) {
                        callback.accept(obj, instant);
                    }
                    return instant;
                }
        ).collect(Collectors.toList());
    }

    /**
     * Same as the three-argument form with no callback.
     */
    public static <T, U> void convertBean(T source, U target) {
        convertBean(source, target, null);
    }

    public static <T, U> void convertBean(T source, U target, BiConsumer<T, U> callback) {
        // If either side is null nothing happens at all, and the callback is skipped too.
        if (source == null || target == null) {
            return;
        }
        org.springframework.beans.BeanUtils.copyProperties(source, target);
        if (callback != null) {
            callback.accept(source, target);
        }
    }

    public static <T, U> void convertBean(T source, U target, BiConsumer<T, U> callback, String... ignoreProperties) {
        if (source == null || target == null) {
            return;
        }
        // Properties named in ignoreProperties keep the target's current values, but the callback
        // may still set them.
        org.springframework.beans.BeanUtils.copyProperties(source, target, ignoreProperties);
        if (callback != null) {
            callback.accept(source, target);
        }
    }
}
