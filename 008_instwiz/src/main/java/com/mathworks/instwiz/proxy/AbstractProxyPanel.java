package com.mathworks.instwiz.proxy;

import javax.swing.JPanel;

/**
 * The panel of proxy fields that a proxy dialog shows.
 */
public abstract class AbstractProxyPanel extends JPanel implements ProxyPanel {
}
