/*
 * Scores a poker hand of up to five cards, with each card coded 1 to 52 and -1 marking an empty
 * slot. A card's rank is 1 to 13 (1 is the ace) and its suit is (card - 1) / 13. evaluate counts
 * the filled slots and hands five, four, three or two cards to a matching scorer. Each scorer
 * loads the cards with setHand, then tests only the categories that many cards can form. The
 * returned values are the payout for each category, from 0 up to 100.
 */
package com.weldavel.pokershuffle;

import java.util.Arrays;

/*
 * Compute the best poker hand.
 */

public class HandEvaluator {
	/**
	 * cards holds the hand as given, and ranks holds the matching ranks sorted ascending for the
	 * straight tests.
	 */
	protected int cards[];
	protected int sortedCards[];
	protected int ranks[];
	
	public HandEvaluator() {
		cards = new int[5];
		sortedCards = new int[5];
		ranks = new int[5];
	}
	
	private int toRank(int c) {
		// Example: card 27 becomes 14 and then 1, an ace. An empty slot's -1 stays -1.
		while (c > 13)
			c -= 13;
		return c;
	}
	
	private boolean hasPair(int value) {
		// The four codes of one rank: for value 5 these are 5, 18, 31 and 44.
		int value2 = value + 13;
		int value3 = value + 26;
		int value4 = value + 39;
		
		int count = 0;
		
		for (int i = 0; i < 5; i++)
			if (cards[i] == value || cards[i] == value2 ||
			cards[i] == value3 || cards[i] == value4)
				count++;
		
		// Also true for three or four of the rank.
		return count >= 2;
	}
	
	private int bestScore() {
		// Tests run from the highest payout down, so a full house, which also holds trips and a
		// pair, scores 25.
		if (isRoyalFlush())
			return 100;
		else if (isStraightFlush())
			return 75;
		else if (isFourOfAKind())
			return 50;
		else if (isFullHouse())
			return 25;
		else if (isFlush())
			return 20;
		else if (isStraight())
			return 15;
		else if (isThreeOfAKind())
			return 10;
		else if (isTwoPair())
			return 5;
		else if (isOnePair())
			return 2;
		else
			return 0;
	}
		
	/**
	 * Reads the first five entries. Empty slots may sit anywhere, and hands with fewer than two
	 * cards score 0.
	 */
	public int evaluate(int c[]) {
		int n = 0;
		
		for (int i = 0; i < 5; i++)
			if (c[i] != -1)
				n++;
		
		return (n == 5) ? scoreFive(c) : (n == 4 ? scoreFour(c) : (n == 3 ? scoreThree(c) : (n == 2 ? scoreTwo(c) : 0)));
	}
	
	private boolean isRoyalFlush() {
		// Ranks are sorted, so an ace-high run reads 1, 10, 11, 12, 13.
		return ranks[0] == 1 && isFlush() && ranks[1] == 10 && ranks[2] == 11 &&
			ranks[3] == 12 && ranks[4] == 13;	
	}
	
	private boolean isStraight() {
		int c = ranks[0];
		
		// The ace sorts first, so the ace-high straight needs its own test before the consecutive
		// check, for example 4, 5, 6, 7, 8.
		if (ranks[0] == 1 && ranks[1] == 10 && ranks[2] == 11 && ranks[3] == 12 &&
		ranks[4] == 13)
			return true;
		
		for (int i = 1; i < 5; i++)
			if (ranks[i] != c + i)
				return false;
		
		return true;
	}
	
	boolean isFlush() {
		// Suit index 0 to 3: cards 14 and 26 give 1, and card 27 gives 2.
		int s = (cards[0] - 1) / 13;
		
		for (int i = 1; i < 5; i++)
			if (s != (cards[i] - 1) / 13)
				return false;
		
		return true;
	}
	
	boolean isStraightFlush() {
		return isStraight() && isFlush();
	}
	
	/*
	 * The following methods are used in determining score
	 */
	private boolean isTwoPair() {
		int count = 0;
		
		// Counts distinct ranks with at least two cards, and stops at the second one.
		for (int i = 1; i <= 13; i++)
			if (hasPair(i))
				if (++count >= 2)
					return true;
		
		return false;
	}
	
	private boolean isThreeOfAKind() {
		int c1 = 1;
		int c2 = 14;
		int c3 = 27;
		int c4 = 40;
		
		// c1 to c4 walk the four suit codes of the same rank together, from rank 1 to 13.
		for (int i = 0; i < 13; i++, c1++, c2++, c3++, c4++) {
			int count = 0;
			
			for (int j = 0; j < 5; j++)
				if (cards[j] == c1 || cards[j] == c2 ||
				cards[j] == c3 || cards[j] == c4)
					if (++count >= 3)
						return true;
		}
		
		return false;
	}
	
	private boolean isFourOfAKind() {
		int c1 = 1;
		int c2 = 14;
		int c3 = 27;
		int c4 = 40;
		
		for (int i = 0; i < 13; i++, c1++, c2++, c3++, c4++) {
			int count = 0;
			
			for (int j = 0; j < 5; j++)
				if (cards[j] == c1 || cards[j] == c2 ||
				cards[j] == c3 || cards[j] == c4)
					if (++count >= 4)
						return true;
		}
		
		return false;
	}
	
	private boolean isFullHouse() {
		int c1 = 1;
		int c2 = 14;
		int c3 = 27;
		int c4 = 40;
		
		int trip = -1;
		
		for (int i = 1; i <= 13; i++, c1++, c2++, c3++, c4++) {
			int count = 0;
			
			for (int j = 0; j < 5; j++)
				if (cards[j] == c1 || cards[j] == c2 ||
				cards[j] == c3 || cards[j] == c4)
					if (++count >= 3) {
						trip = i;
						break;
					}
		}
		
		if (trip == -1)
			return false;
		
		// now check if pair exists
		for (int i = 1; i <= 13; i++) {
			// Skips the trips rank, since hasPair would count those three cards as a pair.
			if (i == trip)
				continue;
			
			if (hasPair(i))
				return true;
		}
			
		return false;
	}
	
	private boolean isOnePair() {
		for (int i = 1; i <= 13; i++)
			if (hasPair(i))
				return true;
		
		return false;
	}
	
	private void setHand(int c[]) {
		for (int i = 0; i < 5; i++) {
			sortedCards[i] = cards[i] = c[i];
			ranks[i] = toRank(cards[i]);
		}
		
		Arrays.sort(sortedCards);
		Arrays.sort(ranks);
	}
	
	public int scoreTwo(int c[]) {
		setHand(c);
		// With two or three cards, straights, flushes and two pair cannot occur, so they are never
		// tested.
		return isOnePair() ? 2 : 0;
	}
	
	public int scoreThree(int c[]) {
		setHand(c);
		return isThreeOfAKind() ? 10 : (isOnePair() ? 2 : 0);
	}
	
	public int scoreFour(int c[]) {
		setHand(c);
		return isFourOfAKind() ? 50 : (isThreeOfAKind() ? 10 :
			(isTwoPair() ? 5 : (isOnePair() ? 2 : 0)));
	}
	
	public int scoreFive(int c[]) {
		setHand(c);
		return bestScore();
	}
}
