package com.mathworks.mde.difftool;

import java.util.Collection;
import java.util.Collections;

/**
 * MAT-files: binary data, compared as binary files are, identical or different.
 */
public class MatFileComparison extends BinaryFileComparison {
    @Override
    public Collection<String> getExtensions() {
        return Collections.singletonList(".mat");
    }

    @Override
    public String getDataTypeName() {
        return "MAT";
    }

    @Override
    public String getParentDataTypeName() {
        return "Binary";
    }
}
