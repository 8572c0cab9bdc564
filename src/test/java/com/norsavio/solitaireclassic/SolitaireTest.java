package com.norsavio.solitaireclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that the moves rest on. Card n is rank n % 13 of suit n / 13: spades, hearts, clubs,
 * diamonds.
 */
public class SolitaireTest
{
	private final Solitaire solitaire = new Solitaire();

	private void put(int card, int place, int index)
	{
		solitaire.cards[card].place = place;
		solitaire.cards[card].index = index;
	}

	@Before
	public void putEveryCardInTheDeck()
	{
		// Each card's own number as index keeps the deck's indexes distinct.
		for (int i = 0; i < 52; i++)
			put(i, 0, i);
	}

	@Test
	public void tableTakesTheOtherColourOneRankLowerAndKingsOnEmptyPiles()
	{
		put(21, 2, 0); // 9 of hearts
		put(8, 3, 0); // 9 of spades
		put(33, 4, 0); // 8 of clubs
		put(51, 5, 0); // king of diamonds
		put(50, 6, 0); // queen of diamonds

		// The 8 of clubs is black, like the 9 of spades.
		assertFalse(solitaire.putCard(33, 3));
		assertFalse(solitaire.putCard(50, 3));
		// An empty pile takes only a king.
		assertFalse(solitaire.putCard(50, 7));
		// The turned pile never takes a card.
		assertFalse(solitaire.putCard(33, 1));
		assertEquals(4, solitaire.cards[33].place);

		assertTrue(solitaire.putCard(33, 2));
		assertEquals(2, solitaire.cards[33].place);
		assertEquals(1, solitaire.cards[33].index);

		// A king with a run on it, from index 1, renumbers from 0 on an empty pile.
		put(50, 5, 0);
		put(51, 5, 1);
		put(21, 5, 2);
		put(33, 5, 3);

		assertTrue(solitaire.putCard(51, 7));
		assertEquals(0, solitaire.cards[51].index);
		assertEquals(7, solitaire.cards[21].place);
		assertEquals(1, solitaire.cards[21].index);
		assertEquals(2, solitaire.cards[33].index);
	}

	@Test
	public void finishTakesAnAceThenTheNextOfItsSuitFromAPileTop()
	{
		put(14, 2, 0); // 2 of hearts
		put(1, 3, 0); // 2 of spades
		put(13, 4, 0); // ace of hearts
		put(0, 2, 1); // ace of spades, on the 2 of hearts

		assertFalse(solitaire.putCard(14, 9));
		assertTrue(solitaire.putCard(13, 9));
		// The 2 of spades does not follow the ace of hearts's suit.
		assertFalse(solitaire.putCard(1, 9));
		// The ace of spades covers the 2 of hearts. Only a pile's top goes to a finish pile.
		assertFalse(solitaire.putCard(14, 9));

		// Moving the ace away leaves the 2 of hearts on top.
		put(0, 10, 0);

		assertTrue(solitaire.putCard(14, 9));
		assertEquals(1, solitaire.cards[14].index);
	}

	@Test
	public void wonOnlyWithAKingOnEveryFinishPile()
	{
		for (int i = 0; i < 52; i++)
			put(i, 9 + i / 13, i % 13);

		assertTrue(solitaire.completed());

		// One king off its finish pile is enough to undo the win.
		put(51, 2, 0);

		assertFalse(solitaire.completed());
	}
}
