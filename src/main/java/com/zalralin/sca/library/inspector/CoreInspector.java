/*
 * Loads the config's line rules for one scope and feeds each source line to the matchers of every
 * regex those rules name. At inspect it logs each rule whose conditions hold. The matchers are
 * collected once in the constructor, but inspect looks them up again by id. Results therefore
 * depend on the library returning the same matcher for an id on both calls. Subclasses differ only
 * in the scope string they pass.
 */
package com.zalralin.sca.library.inspector;

import com.zalralin.sca.library.Log;
import com.zalralin.sca.library.analysis.inspector.matcher.ApiMatcher;
import com.zalralin.sca.library.analysis.inspector.matcher.MatcherLibrary;
import com.zalralin.sca.library.config.Config;
import com.zalralin.sca.library.config.LineInspector;
import com.zalralin.sca.library.model.InspectionData;
import com.zalralin.sca.library.model.LineLocation;
import com.zalralin.sca.library.wire.type.ConsumerType;
import lombok.NonNull;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs the config's line rules of one scope. A rule logs at the first line of its regex when every
 * additional regex is found too and no missing regex is.
 */
class CoreInspector implements Inspector {

    private final MatcherLibrary matcherLibrary;
    private final Collection<LineInspector> rules;
    private final Set<ApiMatcher> matchers;

    CoreInspector(final MatcherLibrary matcherLibrary) {
        // Without a scope the rules of scope core are used.
        this(matcherLibrary, "core");
    }

    CoreInspector(final MatcherLibrary matcherLibrary, final String scope) {
        this.matcherLibrary = matcherLibrary;
        rules = Config.getLineInspectors(scope);
        // The single main id is wrapped in a set so that all three id groups flatten alike;
        // collecting into a Set keeps one entry per distinct matcher, so a regex shared by several
        // rules is fed each line once.
        matchers = rules.stream()
            .flatMap(rule -> Stream.of(Set.of(rule.getRegexId()), rule.getAdditionalRegexIds(), rule.getMissingRegexIds()))
            .flatMap(Collection::stream)
            .map(matcherLibrary::getMatcher)
            .collect(Collectors.toSet());
    }

    @Override
    public final void inspectLine(@NonNull final String line, @NonNull final LineLocation lineLocation) {
        matchers.forEach(matcher -> matcher.accept(line, lineLocation));
    }

    @Override
    public final void inspect(@NonNull final Set<Log> logs, @NonNull final InspectionData inspectionData,
        @NonNull final ConsumerType consumerType) {
        // Example: a rule with main A, additional B and missing C logs only if A and B were found
        // and C was not, at A's location. With no additional ids allMatch is true, and with no
        // missing ids noneMatch is true, so only A decides.
        rules.stream()
            .filter(rule -> matcherLibrary.getMatcher(rule.getRegexId()).isFound()
                && matcherLibrary.getMatchers(rule.getAdditionalRegexIds()).stream().allMatch(ApiMatcher::isFound)
                && matcherLibrary.getMatchers(rule.getMissingRegexIds()).stream().noneMatch(ApiMatcher::isFound))
            .forEach(rule -> logs.add(Log.builder(rule)
                .lineLocation(matcherLibrary.getMatcher(rule.getRegexId()).getLocation()).build()));
    }
}
