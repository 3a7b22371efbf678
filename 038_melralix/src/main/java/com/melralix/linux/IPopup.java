package com.melralix.linux;

/** A browser canvas that a page opens in its own window. */
public interface IPopup {
}
