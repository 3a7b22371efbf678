// Stand-in for the maker's tool strip framework (not rebuilt): a frame's tool strip. The built desktop has none.
package com.mathworks.toolstrip;

public class Toolstrip {
}
