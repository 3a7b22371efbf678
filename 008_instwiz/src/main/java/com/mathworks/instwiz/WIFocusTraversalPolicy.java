package com.mathworks.instwiz;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Moves the focus through the components in the order they were added, skipping those that
 * cannot take it, and wrapping around at the ends. Until a component is added, the layout order
 * is used.
 */
public class WIFocusTraversalPolicy extends FocusTraversalPolicy {

    private final List<Component> fOrder = new ArrayList<Component>();
    private final FocusTraversalPolicy fLayoutPolicy = new LayoutFocusTraversalPolicy();

    public void addComponent(Component component) {
        fOrder.add(component);
    }

    public void addComponents(Component[] components) {
        for (Component component : components) {
            addComponent(component);
        }
    }

    @Override
    public Component getComponentAfter(Container root, Component component) {
        if (fOrder.isEmpty()) {
            return component == null ? fLayoutPolicy.getFirstComponent(root) : fLayoutPolicy.getComponentAfter(root, component);
        }
        return step(component, 1);
    }

    @Override
    public Component getComponentBefore(Container root, Component component) {
        if (fOrder.isEmpty()) {
            return component == null ? fLayoutPolicy.getLastComponent(root) : fLayoutPolicy.getComponentBefore(root, component);
        }
        return step(component, -1);
    }

    @Override
    public Component getFirstComponent(Container root) {
        return fOrder.isEmpty() ? fLayoutPolicy.getFirstComponent(root) : step(null, 1);
    }

    @Override
    public Component getLastComponent(Container root) {
        return fOrder.isEmpty() ? fLayoutPolicy.getLastComponent(root) : step(null, -1);
    }

    @Override
    public Component getDefaultComponent(Container root) {
        return getFirstComponent(root);
    }

    /**
     * The next component in the given direction that can take the focus; the plain next one when
     * none can. Starting from a component not in the list starts at the first or last one.
     */
    private Component step(Component from, int direction) {
        int size = fOrder.size();
        int index = fOrder.indexOf(from);
        if (index < 0) {
            index = direction > 0 ? -1 : size;
        }
        int first = Math.floorMod(index + direction, size);
        for (int i = 0; i < size; i++) {
            Component candidate = fOrder.get(Math.floorMod(index + direction * (i + 1), size));
            if (candidate.isShowing() && candidate.isEnabled() && candidate.isFocusable()) {
                return candidate;
            }
        }
        return fOrder.get(first);
    }
}
