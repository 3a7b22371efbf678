package com.mathworks.mde.projects;

import com.mathworks.mlwidgets.explorertree.ExplorerTreeMenuSection;

import java.util.Comparator;
import java.util.List;

/**
 * Orders menu sections by their position in the given list. Sections missing
 * from the list are sorted by name and placed around the contributor-specific
 * index.
 */
class MenuSectionComparator implements Comparator<ExplorerTreeMenuSection> {

    final List sections;
    final int contributorSpecificIndex;
    final ProjectExplorer explorer;

    MenuSectionComparator(ProjectExplorer explorer, List sections, int argContributorSpecificIndex) {
        this.explorer = explorer;
        this.sections = sections;
        this.contributorSpecificIndex = argContributorSpecificIndex;
    }

    /**
     * Listed sections keep list order. Two unlisted sections are ordered by name. An unlisted
     * section goes after listed ones with index below contributorSpecificIndex and before the
     * rest; with index 2, it falls between positions 1 and 2.
     */
    public int compare(ExplorerTreeMenuSection arg0, ExplorerTreeMenuSection arg1) {
        int index1 = sections.indexOf(arg0);
        int index2 = sections.indexOf(arg1);
        if (index1 == -1 && index2 == -1) {
            return arg0.getName().compareTo(arg1.getName());
        } else if (index1 == -1) {
            return index2 < contributorSpecificIndex ? 1 : -1;
        } else if (index2 == -1) {
            return index1 < contributorSpecificIndex ? -1 : 1;
        } else {
            return index1 - index2;
        }
    }
};
