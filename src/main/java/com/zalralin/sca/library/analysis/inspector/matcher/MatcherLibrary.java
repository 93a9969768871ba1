package com.zalralin.sca.library.analysis.inspector.matcher;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds one {@link ApiMatcher} per regex id, shared by every inspector that asks for that id.
 */
public final class MatcherLibrary {
    private final Map<String, ApiMatcher> matchers = new HashMap<>();

    public ApiMatcher getMatcher(String regexId) {
        return matchers.computeIfAbsent(regexId, ApiMatcher::new);
    }

    public Set<ApiMatcher> getMatchers(String... regexIds) {
        return getMatchers(List.of(regexIds));
    }

    public Set<ApiMatcher> getMatchers(Collection<String> regexIds) {
        return regexIds.stream().map(this::getMatcher).collect(Collectors.toSet());
    }
}
