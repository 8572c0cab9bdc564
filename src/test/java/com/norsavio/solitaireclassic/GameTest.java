package com.norsavio.solitaireclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The jobs of a game, played by touches on the 800 x 480 screen: cards are 88 x 119, finish piles
 * 9-12 stand in the left column, table piles 2-8 in the seven columns beside it, and the deck's
 * column on the right holds the turned pile (top) and the deck (below it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest
{
	/**
	 * Puts every card face down in the deck.
	 */
	private static void clear(Solitaire solitaire)
	{
		// Index i keeps the 52 deck positions distinct, 0 to 51.
		for (int i = 0; i < 52; i++)
		{
			solitaire.cards[i].place = 0;
			solitaire.cards[i].index = i;
			solitaire.visible[i] = false;
		}
	}

	/**
	 * Lays the given cards face up on place, bottom first.
	 */
	private static void lay(Solitaire solitaire, int place, int... cards)
	{
		for (int i = 0; i < cards.length; i++)
		{
			solitaire.cards[cards[i]].place = place;
			solitaire.cards[cards[i]].index = i;
			solitaire.visible[cards[i]] = true;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startDealsAndDrawsTheTable() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		// 24 = 52 minus the 1 + 2 + ... + 7 = 28 cards dealt to the table.
		boolean[] deckIndexes = new boolean[24];

		for (int place = 2; place <= 8; place++)
		{
			int top = solitaire.getLastInPlace(place);

			// Table place p holds p - 1 cards, so its top has index p - 2. Place 8 holds seven,
			// top at index 6.
			assertEquals(place - 1, solitaire.cards[top].index + 1);

			for (int i = 0; i < 52; i++)
				if (solitaire.cards[i].place == place)
					assertEquals(i == top, solitaire.visible[i]);
		}

		for (int i = 0; i < 52; i++)
			if (solitaire.cards[i].place == 0)
				deckIndexes[solitaire.cards[i].index] = true;

		for (boolean taken : deckIndexes)
			assertTrue(taken);

		assertEquals(View.GONE, activity.winView.getVisibility());

		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(screen));

		// The deck shows a card's back, the first table pile its face.
		assertEquals(0xFF1E50A0, screen.getPixel(Play.DECK_X, Play.DECK_Y));
		// x = 132 + 30 = 118, y 100 fall inside the first pile's single face-up card.
		assertEquals(0xFFFFFFFF, screen.getPixel(Play.pileX(2) + 30, 100));
	}

	@Test
	public void deckTurnsOverAndBack() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		int[] dealt = new int[52];

		for (int i = 0; i < 52; i++)
			dealt[i] = solitaire.cards[i].place == 0 ? solitaire.cards[i].index : -1;

		for (int n = 0; n < 24; n++)
		{
			int top = solitaire.getLastInPlace(0);

			// Each tap moves the deck's top to the turned pile, at the next index n.
			Play.tap(activity, Play.DECK_X, Play.DECK_Y);

			assertEquals(1, solitaire.cards[top].place);
			assertEquals(n, solitaire.cards[top].index);
			assertTrue(solitaire.visible[top]);
		}

		// The 25th tap, with the deck empty, turns the whole turned pile back face down in its
		// dealt order.
		Play.tap(activity, Play.DECK_X, Play.DECK_Y);

		for (int i = 0; i < 52; i++)
			if (dealt[i] >= 0)
			{
				assertEquals(0, solitaire.cards[i].place);
				assertEquals(dealt[i], solitaire.cards[i].index);
				assertFalse(solitaire.visible[i]);
			}
	}

	@Test
	public void dragMovesARunOnlyWhereItFits() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		clear(solitaire);
		lay(solitaire, 2, 21); // 9 of hearts
		lay(solitaire, 3, 43, 7, 19); // 5 of diamonds face down, 8 of spades, 7 of hearts
		solitaire.visible[43] = false;
		lay(solitaire, 4, 8); // 9 of spades

		// The 8 of spades, in its strip below the face-down card, goes with the 7 onto the 9 of hearts.
		Play.drag(activity, Play.pileX(3), 20, Play.pileX(2), 60);

		assertEquals(2, solitaire.cards[7].place);
		assertEquals(1, solitaire.cards[7].index);
		assertEquals(2, solitaire.cards[19].place);
		assertEquals(2, solitaire.cards[19].index);
		assertEquals(43, solitaire.getLastInPlace(3));

		// The 7 of hearts fits neither the 9 of spades nor the space below the deck.
		Play.drag(activity, Play.pileX(2), 120, Play.pileX(4), 60);
		// y 400 below the deck's column is no place that takes cards.
		Play.drag(activity, Play.pileX(2), 120, Play.DECK_X, 400);

		assertEquals(2, solitaire.cards[19].place);
		assertEquals(2, solitaire.cards[19].index);
	}

	@Test
	public void tapSendsACardToTheFinishPileThatTakesIt() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		clear(solitaire);
		lay(solitaire, 2, 0); // ace of spades
		lay(solitaire, 3, 17); // 5 of hearts

		Play.tap(activity, Play.pileX(2), 60);
		// No finish pile holds the 4 of hearts, so this tap leaves the 5 where it is.
		Play.tap(activity, Play.pileX(3), 60);

		// Place 9 is the first finish pile, the one that took the ace.
		assertEquals(9, solitaire.cards[0].place);
		assertEquals(3, solitaire.cards[17].place);
	}

	@Test
	public void tapTurnsOnlyTheTopFaceDownCard() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		clear(solitaire);
		lay(solitaire, 2, 28, 30); // 3 and 5 of clubs, face down
		solitaire.visible[28] = false;
		solitaire.visible[30] = false;

		// y 3 touches the covered 3 of clubs, which a tap must not turn.
		Play.tap(activity, Play.pileX(2), 3);

		assertFalse(solitaire.visible[28]);

		Play.tap(activity, Play.pileX(2), 60);

		assertTrue(solitaire.visible[30]);
	}

	@Test
	public void lastKingWinsAndStopsTheCards() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		for (int i = 0; i < 51; i++)
		{
			// Places 9-12 hold one suit each, ace to king. Only card 51 is left out for place 12.
			solitaire.cards[i].place = 9 + i / 13;
			solitaire.cards[i].index = i % 13;
			solitaire.visible[i] = true;
		}

		lay(solitaire, 2, 51); // king of diamonds

		Play.tap(activity, Play.pileX(2), 60);

		assertEquals(12, solitaire.cards[51].place);
		assertEquals(View.VISIBLE, activity.winView.getVisibility());

		// The king could go to the empty pile, but the game is over.
		Play.drag(activity, 44, 3 * 119 + 60, Play.pileX(3), 60);

		assertEquals(12, solitaire.cards[51].place);
	}
}
