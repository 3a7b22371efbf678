package com.melralix;

/** A web rendering component on the Safari engine (Mac OS X only). */
public interface ISafariBrowserCanvas extends IBrowserCanvas {
}
