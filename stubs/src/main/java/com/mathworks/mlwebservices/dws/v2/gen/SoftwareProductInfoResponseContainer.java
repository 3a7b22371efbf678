// Stand-in for the download web service's generated bean SoftwareProductInfoResponseContainer (the stand-in service sends none).
package com.mathworks.mlwebservices.dws.v2.gen;

public class SoftwareProductInfoResponseContainer {
}
