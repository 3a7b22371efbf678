/*
 * Base proxy dialog: a JDialog owned by the given frame that implements ProxyDialog.
 */
package com.mathworks.instwiz.proxy;

import java.awt.Frame;

import javax.swing.JDialog;

public abstract class AbstractProxyDialog extends JDialog implements ProxyDialog
{
  protected AbstractProxyDialog(Frame frame) {
    super(frame);
  }
}
