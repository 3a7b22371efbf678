package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.Enumeration;

/**
 * Interface for classes that can load and parse DBC and DBF files
 */
public interface CANdbReader
{

                                                       /**
                                                        * Return an enumeration of all the can messages defined in the CANdb file
                                                        *
                                                        * The messages are returned as objects of type com.mathworks.toolbox.ecoder.canlib.<BR>
                                                        * CanDB.Message . Each Message object has id, length, and message name properties
                                                        * followed by a vector of Signal objects.
                                                        *
                                                        * @return Enumeration of Message objects
                                                        */
    Enumeration messages();

}
