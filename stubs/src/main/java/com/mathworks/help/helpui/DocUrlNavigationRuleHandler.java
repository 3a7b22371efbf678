// Stand-in for the maker's help library: takes off an address the parameters that its navigation rules name
// for its kind (e.g. the overload choice of a reference page), so that two addresses of one page compare equal.
package com.mathworks.help.helpui;

import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocUrlNavigationRuleHandler {
    /** A rule: the query parameter it concerns, on addresses of one kind. */
    public interface NavigationRule {
        String getParameterName();

        boolean appliesTo(DocUrlType type);
    }

    private final List<NavigationRule> fRules = new ArrayList<NavigationRule>();

    public DocUrlNavigationRuleHandler(Collection<? extends NavigationRule> rules) {
        fRules.addAll(rules);
    }

    public Url removeRules(UrlBuilder builder, DocUrlType type) {
        Url url = builder.toUrl();
        for (NavigationRule rule : fRules) {
            if (rule.appliesTo(type)) {
                url = url.toUrlBuilder().removeParameter(rule.getParameterName()).toUrl();
            }
        }
        return url;
    }
}
