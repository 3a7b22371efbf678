package com.mathworks.toolbox.stats;

import java.awt.CardLayout;

/**
 * A panel that shows one of its children at a time; each child is added under a card name.
 */
class CardPanel extends DFPanel {

	private CardLayout fCards = new CardLayout();

	CardPanel() {
		setLayout(fCards);
	}

	void showCard(String name) {
		fCards.show(this, name);
	}
}
