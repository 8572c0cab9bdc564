/*
 * Holds the state of a 52-card game in which card / 13 gives the suit and card % 13 the rank, from
 * ace (0) to king (12). Each card's CardPlace names its pile and its height in that pile: place 0
 * is the face-down deck, 1 the turned deck, 2 to 8 the table and 9 to 12 the finish piles. The
 * two-argument putCard checks a move and the three-argument one carries it out, while saveState
 * and undo keep one snapshot of places but not of visible.
 */
package com.norsavio.solitaireclassic;

import java.util.Random;

public class Solitaire
{
	private Random rand;
	
	private void randomize()
	{
		rand = new Random();
	}
	
	public int random(int num)
	{
		return rand.nextInt(num);
	}
	
	/**
	 * One-level snapshot written by saveState and read back by undo; each saveState overwrites the
	 * previous one.
	 */
	private CardPlace[] oldCards = new CardPlace[52];
	public CardPlace[] cards = new CardPlace[52];
	public boolean[] visible = new boolean[52];

	public Solitaire()
	{
		for (int i = 0; i < 52; i++)
		{
			oldCards[i] = new CardPlace();
			cards[i] = new CardPlace();
		}
		
		restart();
	}

	/**
	 * Returns the card with the highest index in the place, which is the top of that pile, or -1
	 * when the place is empty.
	 */
	public int getLastInPlace(int place)
	{
		int maxIndex = -1;
		int card = -1;
		
		for (int i = 0; i < 52; i++)
		{
			if (cards[i].place == place && cards[i].index > maxIndex)
			{
				maxIndex = cards[i].index;
				card = i;
			}
		}
		
		return card;
	}

	public CardColors getColor(int card)
	{
		return card < 13 ? CardColors.SPADES : card < 26 ? CardColors.HEARTS : card < 39 ? CardColors.CLUBS : CardColors.DIAMONDS;
	}

	public int getOrder(int card)
	{
		return card % 13;
	}

	public boolean isDifferentColors(CardColors color0, CardColors color1)
	{
		return ((color0 == CardColors.SPADES || color0 == CardColors.CLUBS) && (color1 == CardColors.HEARTS || color1 == CardColors.DIAMONDS)) ||
			((color1 == CardColors.SPADES || color1 == CardColors.CLUBS) && (color0 == CardColors.HEARTS || color0 == CardColors.DIAMONDS));
	}

	/**
	 * Moves the card and every card above it in the same pile, keeping their order. Onto a top
	 * card at index 2, cards at indices 3, 4, 5 become 3, 4, 5; with cardInPlace -1 they become 0,
	 * 1, 2.
	 */
	public void putCard(int card, int place, int cardInPlace)
	{
		int oldPlace = cards[card].place;
		int oldIndex = cards[card].index;
		
		for (int i = 0; i < 52; i++)
		{
			if (cards[i].place == oldPlace && cards[i].index >= oldIndex)
			{
				cards[i].place = place;
				
				if (cardInPlace >= 0)
					cards[i].index = cards[cardInPlace].index + (cards[i].index - oldIndex) + 1;
				else
					cards[i].index = cards[i].index - oldIndex;
			}
		}
	}

	public void saveState()
	{
		for (int i = 0; i < 52; i++)
		{
			oldCards[i].place = cards[i].place;
			oldCards[i].index = cards[i].index;
		}
	}

	/**
	 * Won only when the top card of each finish place is a king (12, 25, 38 or 51); an empty
	 * finish place gives -1 and fails.
	 */
	public boolean completed()
	{
		final int[] lasts = { getLastInPlace(9), getLastInPlace(10), getLastInPlace(11), getLastInPlace(12) };

		int i;
		
		for (i = 0; i < 4; i++)
		{
			if (lasts[i] != 12 && lasts[i] != 25 && lasts[i] != 38 && lasts[i] != 51)
				break;
		}

		return i >= 4;
	}

	public void restart()
	{
		randomize();
		
		int i;
		
		for (i = 0; i < 52; i++)
		{
			cards[i].place = 0;
			cards[i].index = -1;
			
			visible[i] = false;
		}
		
		// Deals 1 to 7 cards to table places 2 to 8, retrying random picks until it finds a card
		// still in the deck, and turns only the last card of each pile face up.
		for (i = 0; i < 7; i++)
			for (int j = 0; j < i + 1; j++)
			{
				int ind = -1;

				// search free card
				while (ind < 0)
				{
					ind = random(52);
					
					if (cards[ind].place != 0)
						ind = -1;
				}

				cards[ind].place = i + 2;
				cards[ind].index = j;

				if (j == i)
					visible[ind] = true;
			}

		// filling deck
		int[] icards = new int[24];
		int[] pcards = new int[24];

		for (i = 0; i < 24; i++)
		{
			icards[i] = rand.nextInt();

			pcards[i] = i;
		}
		
		// Swaps the keys and pcards together, so pcards ends as a random order of 0 to 23 that
		// sets the indices of the 24 cards left in the deck.
		for (i = 0; i < 24; i++)
			for (int j = 0; j < 24; j++)
			{
				if (icards[i] < icards[j])
				{
					int tmp = icards[i];
					icards[i] = icards[j];
					icards[j] = tmp;
					
					tmp = pcards[i];
					pcards[i] = pcards[j];
					pcards[j] = tmp;
				}
			}

		int k = 0;

		for (i = 0; i < 52; i++)
		{
			if (cards[i].place == 0)
				cards[i].index = pcards[k++];
		}
		
		saveState();
	}

	public void undo()
	{
		for (int i = 0; i < 52; i++)
		{
			cards[i].place = oldCards[i].place;
			cards[i].index = oldCards[i].index;
		}
	}

	/**
	 * In the view the dragged cards sit in place 13, so the rule that the card must be last in its
	 * place lets only a single card onto a finish pile.
	 */
	public boolean putCard(int card, int place)
	{
		boolean result = false;
		
		if (place <= 1) // deck places not allowed
			return result;
		
		int cardInPlace = getLastInPlace(place);
		
		if (cardInPlace < 0) // place is empty
		{
			if (place < 9) // table place
			{
				if (getOrder(card) == 12) // king
				{
					putCard(card, place, cardInPlace);
					result = true;
				}
			}
			else // finish place
			{
				if (getOrder(card) == 0) // ace
				{
					putCard(card, place, cardInPlace);
					result = true;
				}
			}
		}
		else // place is not empty
		{
			if (place > 8) // finish place
			{
				if (getColor(card) == getColor(cardInPlace) && getOrder(cardInPlace) + 1 == getOrder(card))
				{
					if (card == getLastInPlace(cards[card].place)) // it is last card in place
					{
						putCard(card, place, cardInPlace);
						result = true;
					}
				}
			}
			else // table place
			{
				if (isDifferentColors(getColor(card), getColor(cardInPlace)))
					if (getOrder(cardInPlace) == getOrder(card) + 1)
					{
						putCard(card, place, cardInPlace);
						result = true;
					}
			}
		}
		
		return result;
	}
}
