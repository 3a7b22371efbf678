// Stand-in for the maker's help widgets: makes a localization model.
package com.mathworks.mlwidgets.help;

public interface LocalizationModelBuilder {
    LocalizationModel buildModel();
}
