// Stand-in for the maker's shared icons: IconContainer, the type of an enumeration of icons.
package com.mathworks.common.icons;

public interface IconContainer {
}
