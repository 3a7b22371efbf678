// Stand-in for the maker's font preference listener: told the new font when a font preference changes.
package com.mathworks.services;

import java.awt.Font;

public interface FontListener {
    void fontChanged(Font font);
}
