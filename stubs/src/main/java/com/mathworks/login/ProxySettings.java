// Stand-in for the maker's sign-in framework: the proxy a sign-in would go through. The sign-in stand-in
// contacts no service, so it reads nothing from it.
package com.mathworks.login;

public class ProxySettings {
}
