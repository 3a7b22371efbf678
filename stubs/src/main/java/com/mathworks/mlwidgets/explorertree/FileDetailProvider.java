// Stand-in for the maker's explorer tree library: adds items below the file items of a tree (what a file holds).
package com.mathworks.mlwidgets.explorertree;

public interface FileDetailProvider {
    void addDetails(FileDetailContext context);
}
