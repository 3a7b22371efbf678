// Stand-in for the student-activation web service's generated bean RegisterResponse.
package com.mathworks.mlwebservices.svact;

public class RegisterResponse extends Response {
}
