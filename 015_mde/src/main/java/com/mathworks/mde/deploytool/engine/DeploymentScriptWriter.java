/*
 * Declares three ways to write a step: as MATLAB code text, as Ant XML, or as a Command object.
 */
package com.mathworks.mde.deploytool.engine;

import com.mathworks.matlab.api.deploytool.Command;

public interface DeploymentScriptWriter {

    void writeMatlabCommand(String command);

    void writeAntScript(String xml);

    void writeArbitraryCommand(Command command);

}
