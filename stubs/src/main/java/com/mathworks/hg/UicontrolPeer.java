// Stand-in for the graphics engine's type of a uicontrol peer: the engine makes a peer of this type for each
// uicontrol and calls it. Nothing in this program calls a peer through the type.
package com.mathworks.hg;

public interface UicontrolPeer {
}
