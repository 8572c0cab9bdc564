/*
 * Drives the options menu as a user would and checks its effect on the shared Solitaire state:
 * choose presses and releases Menu, then runs the item on the menu Robolectric recorded. Each test
 * starts the app with Play.start, changes the game by taps or by setting fields directly, and then
 * picks New game or Undo.
 */
package com.norsavio.solitaireclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * New game and Undo, chosen from the options menu that the Menu key opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest
{
	private static void choose(MainActivity activity, int item)
	{
		View screen = activity.getWindow().getDecorView();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));

		// True only when onOptionsItemSelected handled the item, so an id it doesn't know fails
		// here.
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0));
	}

	@Test
	public void newGameDealsAgainAndHidesTheWin() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		Play.tap(activity, Play.DECK_X, Play.DECK_Y);
		// Marks the game as won, so the test can show that New game lets touches through again.
		activity.solitaireView.completed = true;
		activity.showWin();

		choose(activity, R.id.new_game);

		assertEquals(View.GONE, activity.winView.getVisibility());
		// -1 means the turned pile is empty.
		assertEquals(-1, solitaire.getLastInPlace(1));

		// The new game takes touches again.
		int top = solitaire.getLastInPlace(0);
		Play.tap(activity, Play.DECK_X, Play.DECK_Y);

		assertEquals(1, solitaire.cards[top].place);
	}

	@Test
	public void undoTurnsTheTurnedCardBack() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		int top = solitaire.getLastInPlace(0);
		Play.tap(activity, Play.DECK_X, Play.DECK_Y);

		choose(activity, R.id.undo);

		assertEquals(top, solitaire.getLastInPlace(0));
		assertFalse(solitaire.visible[top]);

		// The first table pile's one card, face down, turned up by a tap.
		int card = solitaire.getLastInPlace(2);
		// Made face down so the tap on its top strip turns it.
		solitaire.visible[card] = false;
		Play.tap(activity, Play.pileX(2), 3);

		assertTrue(solitaire.visible[card]);

		choose(activity, R.id.undo);

		assertFalse(solitaire.visible[card]);
	}

	@Test
	public void undoRightAfterNewGameKeepsTheDeal() throws Exception
	{
		MainActivity activity = Play.start();
		Solitaire solitaire = activity.solitaireView.solitaire;

		int turned = solitaire.getLastInPlace(0);
		Play.tap(activity, Play.DECK_X, Play.DECK_Y);

		// Deal until the card just turned is dealt face up.
		for (int i = 0; i < 1000; i++)
		{
			choose(activity, R.id.new_game);

			if (solitaire.visible[turned])
				break;
		}

		choose(activity, R.id.undo);

		assertTrue(solitaire.visible[turned]);
	}
}
