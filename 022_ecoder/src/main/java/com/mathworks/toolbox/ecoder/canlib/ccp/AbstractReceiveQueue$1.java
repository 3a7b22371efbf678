/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

	class AbstractReceiveQueue$1 {}
