package com.zalralin.commons.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Factory for unmodifiable {@link SortedSet} instances
 */
public final class SortedSets {

    /**
     * Collects the given objects into a {@link SortedSet}
     *
     * @param <T>  element type
     * @param args objects from which the set will be created
     * @return unmodifiable {@link SortedSet}
     */
    @SafeVarargs
    public static <T> SortedSet<T> of(T... args) {
        // TreeSet uses natural ordering, so duplicates collapse to one, and elements must be
        // mutually comparable. No arguments gives an empty set.
        return Arrays.stream(args)
            .collect(Collectors.collectingAndThen(
                Collectors.toCollection(TreeSet::new),
                Collections::unmodifiableSortedSet));
    }

}
