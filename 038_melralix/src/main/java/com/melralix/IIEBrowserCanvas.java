package com.melralix;

/** A web rendering component on the Internet Explorer engine (Windows only). */
public interface IIEBrowserCanvas extends IBrowserCanvas {
}
