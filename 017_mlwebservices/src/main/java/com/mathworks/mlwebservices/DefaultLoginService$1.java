/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mlwebservices;

class DefaultLoginService$1 {
}
