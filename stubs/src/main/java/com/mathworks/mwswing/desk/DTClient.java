// Stand-in for the maker's docking desktop framework: DTClient, one client of the desktop. It holds a
// component, or the class name of one that is made when the client is first shown (through the class's
// static getInstance() when it has one, else through its constructor without arguments).
package com.mathworks.mwswing.desk;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DTClient {
    private final Desktop fDesktop;
    private final String fClassName;
    private final String fName;
    private Component fComponent;
    final List<DTClientListener> fListeners = new ArrayList<DTClientListener>();

    public DTClient(Desktop desktop, String className, String name) {
        fDesktop = desktop;
        fClassName = className;
        fName = name;
    }

    public DTClient(Desktop desktop, Component component, String name) {
        fDesktop = desktop;
        fClassName = component.getClass().getName();
        fName = name;
        fComponent = component;
    }

    public Desktop getDesktop() {
        return fDesktop;
    }

    public String getName() {
        return fName;
    }

    public String getTitle() {
        if (fComponent instanceof DTClientBase && ((DTClientBase) fComponent).getTitle() != null) {
            return ((DTClientBase) fComponent).getTitle();
        }
        return fName;
    }

    public String getComponentClassName() {
        return fClassName;
    }

    /** An action that closes this client (its listeners may refuse). */
    public javax.swing.Action getCloseAction() {
        return new javax.swing.AbstractAction(Desktop.sRes.getString("menuitem.Close")) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                fDesktop.closeClient(fName);
            }
        };
    }

    public boolean hasComponent() {
        return fComponent != null;
    }

    /** The client's component, made from its class on first use. */
    public Component getComponent() {
        if (fComponent == null && fClassName != null) {
            fComponent = create(fClassName);
            if (fComponent instanceof DTClientBase) {
                ((DTClientBase) fComponent).setParentDesktop(fDesktop);
            }
        }
        return fComponent;
    }

    private static Component create(String className) {
        try {
            Class<?> type = Class.forName(className);
            try {
                Method factory = type.getMethod("getInstance");
                if (Modifier.isStatic(factory.getModifiers()) && Component.class.isAssignableFrom(factory.getReturnType())) {
                    return (Component) factory.invoke(null);
                }
            } catch (NoSuchMethodException noFactory) {
                // Fall through to the constructor.
            }
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Component) constructor.newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException("Cannot create the desktop client " + className, e);
        }
    }
}
