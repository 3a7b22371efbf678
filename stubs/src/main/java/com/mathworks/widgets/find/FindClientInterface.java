// Stand-in for the maker's widget library FindClientInterface: what a find dialog searches.
package com.mathworks.widgets.find;

public interface FindClientInterface {
    void findForward(FindEvent event);

    void findBack(FindEvent event);

    void replace(FindEvent event);

    void replaceAll(FindEvent event);

    void addFindParentListener(FindParentListener listener);

    void removeFindParentListener(FindParentListener listener);
}
