// Stand-in for the maker's widget library IncSearch: incremental search. While it listens to a
// component, typed characters extend the search string and each step asks the client to find it;
// Backspace shortens it, Escape ends the search leaving the caret, Enter or a click or focus loss ends
// it at the match. Observers are told the search string after each step.
package com.mathworks.widgets.incSearch;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.Observer;

public class IncSearch extends KeyAdapter implements FocusListener, MouseListener {
    private final IncSearchInterface fClient;
    private final Observable fObservable = new Observable() {
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };
    private final StringBuilder fSearch = new StringBuilder();

    public IncSearch(IncSearchInterface client, boolean caseInsensitive) {
        fClient = client;
    }

    public void initIncSearch(boolean forwards) {
        fSearch.setLength(0);
        fObservable.notifyObservers("");
    }

    public void addObserver(Observer observer) {
        fObservable.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        fObservable.deleteObserver(observer);
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                fClient.endIncSearch();
                e.consume();
                return;
            case KeyEvent.VK_ENTER:
                fClient.endIncSearchMoveCaret();
                e.consume();
                return;
            case KeyEvent.VK_BACK_SPACE:
                if (fSearch.length() > 0) {
                    fSearch.setLength(fSearch.length() - 1);
                    step(true);
                }
                e.consume();
                return;
            default:
                char c = e.getKeyChar();
                if (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c) && !e.isControlDown() && !e.isAltDown()) {
                    fSearch.append(c);
                    step(true);
                    e.consume();
                }
        }
    }

    public void keyTyped(KeyEvent e) {
        e.consume();
    }

    private void step(boolean newSearch) {
        IncSearchData data = fClient.incSearch(fSearch.toString(), newSearch);
        fObservable.notifyObservers(data == null ? fSearch.toString() : data.getSearchString());
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        fClient.endIncSearchMoveCaret();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        fClient.endIncSearchMoveCaret();
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
