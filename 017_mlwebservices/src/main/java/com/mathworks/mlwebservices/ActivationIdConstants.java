package com.mathworks.mlwebservices;

/**
 * Ids shared by activation clients; the client's own activation type ids are kept with the model.
 */
public interface ActivationIdConstants {
}
