// Stand-in for the student-activation web service's generated bean LocationsResponse.
package com.mathworks.mlwebservices.svact;

public class LocationsResponse extends Response {
    private Location[] locations;

    public Location[] getLocations() {
        return locations;
    }
}
