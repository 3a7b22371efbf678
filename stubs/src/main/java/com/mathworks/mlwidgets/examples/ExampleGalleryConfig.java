// Stand-in for the maker's example gallery: what the gallery window is opened on.
package com.mathworks.mlwidgets.examples;

import com.mathworks.html.Url;

public interface ExampleGalleryConfig {
    Url getUrl();
}
