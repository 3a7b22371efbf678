/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mde.explorer.providers;

class MFileInfoProvider$1
{
}
