/*
 * Keeps cards in insertion order, in a list that getCards hands out directly, so callers see later
 * adds.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.cards;

import java.util.ArrayList;

class CardQueue {
	final CardBase owner;
	public ArrayList<CardItem> cards;
	CardQueue(CardBase option) {
		owner = option;
		cards = new ArrayList<CardItem>();
		clear();
	}
	public void clear() {
		cards.clear();
	}
	public void add(CardItem item) {
		cards.add(item);
	}
	public ArrayList<CardItem> getCards() {
		return cards;
	}
}
