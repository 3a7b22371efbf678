package com.mathworks.activationclient.view.steps;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * Text information panel showing next steps after the activation process has
 * completed. Next button is labeled Finish.
 */

public interface NextStepsPanel extends PanelInterface {
}
