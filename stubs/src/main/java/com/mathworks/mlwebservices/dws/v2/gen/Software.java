// Stand-in for the download web service's generated bean Software (the stand-in service sends none).
package com.mathworks.mlwebservices.dws.v2.gen;

public class Software {
}
