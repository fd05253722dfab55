/*
 * Holds the 52 card values 1 to 52 in shuffled order, with a cursor marking the current card.
 * advance and retreat move the cursor by one without bounds checks. save writes the cursor and
 * then the 52 values, and load reads them back in that order.
 */
package com.weldavel.pokershuffle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class Deck {
	private ArrayList<Integer> cards;
	private int cursor;
	
	Deck() {
		cards = new ArrayList<Integer>();
		for (int i=1; i <= 52; i++) {
			cards.add(i);
		}
		shuffle();
	}
	
	public void shuffle() {
		Collections.shuffle(cards);
		cursor = 0;
	}
	
	/**
	 * The cursor comes first, then exactly 52 card ints, matching the order in save.
	 */
	public void load(DataInputStream inStream) throws IOException {
		cursor = inStream.readInt();
		cards.clear();
		for (int i=0; i < 52; i++) {
			cards.add(inStream.readInt());
		}
	}
	
	public void save(DataOutputStream outStream) throws IOException {
		outStream.writeInt(cursor);
		for (int i=0; i < 52; i++) {
			outStream.writeInt(cards.get(i).intValue());
		}
	}
	
	public int current() {
		return cards.get(cursor).intValue();
	}
	
	public void advance() {
		cursor++;
	}
	
	public void retreat() {
		cursor--;
	}

}
