// Stand-in for the student-activation web service's generated bean ProofResponse.
package com.mathworks.mlwebservices.svact;

public class ProofResponse extends Response {
}
