/*
 * Draws a Solitaire game and turns touches into moves on it. resize fixes the screen position of
 * each of the 13 places, and getPlace and getCardInPlace map a touch back to a place and a card
 * using the same vertical steps that onDraw uses. On touch down, a face-up card and every card
 * above it are moved to place 13 to be dragged, while a face-down top card is turned over. On
 * release the stack is offered to Solitaire.putCard, and any cards left in place 13 go back to
 * their old place. saveState is called before each change, so undo reverts one step.
 */
package com.norsavio.solitaireclassic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class SolitaireView extends View
{
	MainActivity mainActivity;

	/**
	 * Faces for cards 0 to 51 at the same indices, plus the card back at index 52.
	 */
	Bitmap[] bmpsCards = new Bitmap[53];
	Bitmap bmpDeck;
	Bitmap bmpPlaceholder;
	Bitmap bmpYouWin;
	Bitmap bmpBackground;
	Bitmap[] bmpsButtons = new Bitmap[7];
	Bitmap[] bmpsButtonsPressed = new Bitmap[7];

	public Solitaire solitaire;

	int cardWidth;
	int cardHeight;
	int betweenCardsX;
	/**
	 * Offset of the touch point inside the dragged card, so the card keeps its grip point while
	 * moving.
	 */
	int fdx, fdy;
	int downX, downY;
	/**
	 * Card being dragged, or -1 when nothing is held.
	 */
	int plugCard;
	int plugCardX, plugCardY;
	/**
	 * Place the dragged stack came from; cards still in place 13 after a drop are returned here.
	 */
	int cardOldPlace;
	/**
	 * Vertical step below a face-down table card; betweenTableCardsY is the step below a face-up
	 * one.
	 */
	int betweenTableCardsHideY;
	int betweenTableCardsY;
	/**
	 * Card most recently turned face up, or -1, so undo can hide it again.
	 */
	int visFalse;
	int[] cardsPlacesX = new int[13];
	int[] cardsPlacesY = new int[13];
	/**
	 * Image index drawn for each face-down card; all are set to cardBackIndex.
	 */
	int[] cardsBacks = new int[52];
	int cardBackIndex;
	int buttonsWidth;
	int buttonsHeight;
	int betweenCardsY;
	int landscapeOffsetY;

	boolean completed;
	boolean touchMoved;

	boolean menuShowed;
	
	private Rect rect = new Rect();
	
	/**
	 * Finds the drawable resource by name in the app package and decodes it.
	 */
	private Bitmap loadBitmap(Context context, String name)
	{
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	    return BitmapFactory.decodeResource(getResources(), id);
	}
	
	public SolitaireView(MainActivity context)
	{
		super(context);
		
		mainActivity = context;
		solitaire = new Solitaire();
		
		betweenCardsX = 0;
		betweenTableCardsHideY = 6;
		plugCard = -1;
		landscapeOffsetY = 0;

		visFalse = -1;

		cardBackIndex = 52;

		completed = false;

		for (int i = 0; i < 52; i++)
			cardsBacks[i] = cardBackIndex;

		bmpDeck = loadBitmap(context, "card_deck");
		bmpPlaceholder = loadBitmap(context, "card_placeholder");

		for (int i = 0; i < 53; i++)
			bmpsCards[i] = loadBitmap(context, "card_" + i);

		for (int i = 1; i < 8; i++)
		{
			bmpsButtons[i - 1] = loadBitmap(context, "button_" + i);
			bmpsButtonsPressed[i - 1] = loadBitmap(context, "button_" + i + "_pressed");
		}

		menuShowed = false;
	}

	/**
	 * Example with betweenCardsX 0, w 900 and h 600: cardWidth is 100 and cardHeight 135,
	 * betweenCardsY is (600 - 540) / 7 = 8 and betweenTableCardsY is (600 - 36) / 12 = 47. The
	 * deck sits in column 8 at x 800, the table places in columns 1 to 7, and the finish places
	 * stack down column 0.
	 */
	private void resize(int w, int h)
	{
		cardWidth = (w - betweenCardsX * 12) / 9;
		cardHeight = (int) (cardWidth * 1.357f);
		
		buttonsWidth = cardWidth;
		buttonsHeight = cardWidth;
		
		betweenCardsY = (h - cardHeight * 4) / 7;
		betweenTableCardsY = (h - betweenTableCardsHideY * 6) / 12;
		
		cardsPlacesX[0] = betweenCardsX * 3 + (cardWidth + betweenCardsX) * 8; // deck
		cardsPlacesY[0] = landscapeOffsetY + betweenCardsY * 3 + cardHeight;
		
		cardsPlacesX[1] = betweenCardsX * 3 + (cardWidth + betweenCardsX) * 8; // deck moved
		cardsPlacesY[1] = landscapeOffsetY + betweenCardsY * 2;

		for (int i = 2; i < 9; i++) // table places
		{
			cardsPlacesX[i] = betweenCardsX * 2 + (i - 1) * (cardWidth + betweenCardsX);
			cardsPlacesY[i] = landscapeOffsetY;
		}
		
		for (int i = 9; i < 13; i++) // finish places
		{
			cardsPlacesX[i] = betweenCardsX;
			cardsPlacesY[i] = landscapeOffsetY + betweenCardsY * 2 + (i - 9) * (cardHeight + betweenCardsY);
		}
	}

	/**
	 * Clears the win state so touches are accepted again.
	 */
	public void restart()
	{
		completed = false;
		visFalse = -1;

		mainActivity.hideWin();
		
		solitaire.restart();
		
		invalidate();
	}

	public void undo()
	{
		// Visibility is not in the Solitaire snapshot, so the card turned face up must be hidden
		// by hand, and the turned pile, always face up, shown again.
		if (visFalse >= 0)
		{
			solitaire.visible[visFalse] = false;
			visFalse = -1;
		}
		
		solitaire.undo();
		
		for (int k = 0; k < 52; k++)
			if (solitaire.cards[k].place == 1)
				solitaire.visible[k] = true;
		
		invalidate();
	}

	/**
	 * For a table place, k becomes the index of the first face-up card (count when none are face
	 * up). Above that card each card takes betweenTableCardsHideY pixels and below it
	 * betweenTableCardsY. With steps 6 and 47, k 2, count 5 and y 70 below the place, d is 11.7,
	 * so nd is (70 - 12) / 47 = 1.23 and the card at index 3 is returned. Any y past the last card
	 * gives the top card.
	 */
	private int getCardInPlace(int place, int x, int y)
	{
		int pLast = solitaire.getLastInPlace(place);

		if (pLast < 0) // place is empty
			return -1;
		else if (place < 2 || place > 8) // deck or finish place
			return pLast;
		else
		{
			// find first visible card

			int count = solitaire.cards[pLast].index + 1;
			int k;
			
			for (k = 0; k < count; k++)
			{
				int i;
				
				for (i = 0; i < 52; i++)
				{
					if (solitaire.cards[i].place == place && solitaire.cards[i].index == k)
						break;
				}

				if (i < 52 && solitaire.visible[i])
					break;
			}
			
			// search card in markup of table place
			
			float d = (float)(y - cardsPlacesY[place]) / betweenTableCardsHideY;

			if (d < k)
			{
				int ind = (int)Math.floor(d);

				for (int i = 0; i < 52; i++)
					if (solitaire.cards[i].place == place && solitaire.cards[i].index == ind)
						return i;
			}
			else
			{
				// correcting relative to first visible card

				float nd = (float)(y - cardsPlacesY[place] - betweenTableCardsHideY * k) / betweenTableCardsY;

				if (k + nd > count - 1) // it is for last visible card
					return pLast;

				int ind = (int)Math.floor(k + nd);

				for (int i = 0; i < 52; i++)
					if (solitaire.cards[i].place == place && solitaire.cards[i].index == ind)
						return i;
			}

			return -1;
		}
	}

	/**
	 * Deck and finish places hit only their card rectangle, while a non-empty table place is
	 * lengthened by the steps of all its cards.
	 */
	private int getPlace(int x, int y)
	{
		for (int i = 0; i < 13; i++)
		{
			if (i < 2 || i >= 9) // pile card places
			{
				if (x >= cardsPlacesX[i] && x < cardsPlacesX[i] + cardWidth &&
					y >= cardsPlacesY[i] && y < cardsPlacesY[i] + cardHeight)
						return i;
			}
			else // table card places
			{
				int pLast = solitaire.getLastInPlace(i);
				
				if (pLast >= 0)
				{
					// find first visible card

					int count = solitaire.cards[pLast].index + 1;
					int k;

					for (k = 0; k < count; k++)
					{
						int j;

						for (j = 0; j < 52; j++)
						{
							if (solitaire.cards[j].place == i && solitaire.cards[j].index == k)
								break;
						}

						if (j < 52 && solitaire.visible[j])
							break;
					}
					
					if (x >= cardsPlacesX[i] && x < cardsPlacesX[i] + cardWidth &&
						y >= cardsPlacesY[i] && y < cardsPlacesY[i] + cardHeight + betweenTableCardsHideY * k + betweenTableCardsY * (count - k))
							return i;
				}
				else if (x >= cardsPlacesX[i] && x < cardsPlacesX[i] + cardWidth &&
					y >= cardsPlacesY[i] && y < cardsPlacesY[i] + cardHeight)
						return i;
			}
		}

		return -1;
	}

	/**
	 * Setting completed makes later touch down and up events be ignored.
	 */
	private void testCompleted()
	{
		if (solitaire.completed())
		{
			completed = true;

			mainActivity.showWin();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		int card, last;
		
		// Records the start point so ACTION_MOVE can tell a tap from a drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = x;
			downY = y;
			touchMoved = false;
			
			if (completed)
				return true;
			
			int place = getPlace(x, y);

			if (place < 0)
				return true;
			
			card = getCardInPlace(place, x, y);
			
			// Only an empty place gives no card. A tap on the empty deck turns the turned pile
			// face down and back into the deck in reverse order: indices 0, 1, 2 under topIndex 2
			// become 2, 1, 0.
			if (card < 0)
			{
				// deck
				
				if (place == 0) // deck place
				{
					last = solitaire.getLastInPlace(1);

					if (last >= 0)
					{
						solitaire.saveState();
						
						visFalse = -1;

						int topIndex = solitaire.cards[last].index;
						
						for (int k = 0; k < 52; k++)
						{
							if (solitaire.cards[k].place == 1)
							{
								solitaire.visible[k] = false;
								solitaire.cards[k].place = 0;
								solitaire.cards[k].index = topIndex - solitaire.cards[k].index;
							}
						}
					}
				}
				
				invalidate();
				
				return true;
			}
			
			last = solitaire.getLastInPlace(place);
			
			// Computes where the card is drawn, then moves it and the cards above it to place 13.
			// They keep their indices, so onDraw and putCard still see their order.
			if (solitaire.visible[card]) // card is visible
			{
				plugCard = card;

				// calculate plug card position

				if (place < 2)
				{
					plugCardX = cardsPlacesX[place];
					plugCardY = cardsPlacesY[place];
				}
				else if (place < 9)
				{
					plugCardX = cardsPlacesX[place];

					// find first visible card

					int k = 0;

					if (last >= 0)
					{
						int count = solitaire.cards[last].index + 1;

						for (; k < count; k++)
						{
							int j;

							for (j = 0; j < 52; j++)
							{
								if (solitaire.cards[j].place == place && solitaire.cards[j].index == k)
									break;
							}

							if (j < 52 && solitaire.visible[j])
								break;
						}
					}

					// Matches onDraw's layout: k face-down steps followed by face-up steps up to
					// the card.
					plugCardY = cardsPlacesY[place] + (solitaire.cards[card].index - k) * betweenTableCardsY + betweenTableCardsHideY * k;
				}
				else if (place < 13)
				{
					plugCardX = cardsPlacesX[place];
					plugCardY = cardsPlacesY[place];
				}

				fdx = x - plugCardX;
				fdy = y - plugCardY;

				solitaire.saveState();

				visFalse = -1;

				cardOldPlace = solitaire.cards[card].place;
				int oldIndex = solitaire.cards[card].index;

				for (int i = 0; i < 52; i++)
					if (solitaire.cards[i].place == cardOldPlace && solitaire.cards[i].index >= oldIndex)
						solitaire.cards[i].place = 13; // plug place
			}
			else // card is invisible
			{
				// only deck or last card in place available to tap
				
				if (card == last)
				{
					if (place == 0) // it is deck place
					{
						solitaire.saveState();

						visFalse = -1;

						int n = solitaire.getLastInPlace(1);
						
						if (n < 0) // moved deck is empty
							n = 0;
						else
							n = solitaire.cards[n].index + 1;

						visFalse = card;
						solitaire.visible[card] = true;
						solitaire.cards[card].place = 1; // deck moved
						solitaire.cards[card].index = n;
					}

					else if (place < 9) // it is table place
					{
						solitaire.saveState();

						visFalse = card;

						solitaire.visible[card] = true;
					}
				}
			}
			
			testCompleted();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Movement under 2 pixels on both axes does not count, so a tap still reaches the
			// finish-place shortcut on release.
			if (Math.abs(x - downX) < 2 && Math.abs(y - downY) < 2)
				return true;
			
			touchMoved = true;
			
			if (plugCard < 0) // card is not plug
				return true;
			
			plugCardX = x - fdx;
			plugCardY = y - fdy;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (completed) // game completed
				return true;

			if (plugCard < 0) // card is not plug
				return true;
			
			int place = getPlace(x, y);

			// Dropped outside every place: the stack goes back unchanged.
			if (place < 0)
			{
				// return card to old place

				for (int i = 0; i < 52; i++)
					if (solitaire.cards[i].place == 13) // plug
						solitaire.cards[i].place = cardOldPlace;

				plugCard = -1;
				
				invalidate();
				
				return true;
			}
			
			// try put card into place
			
			if (touchMoved)
				solitaire.putCard(plugCard, place);
			else // try for finish place
			{
				for (int i = 9; i < 13; i++)
				{
					if (solitaire.putCard(plugCard, i))
						break;
				}
			}
			
			// Cards moved by a successful putCard are no longer in place 13; after a refused move,
			// this puts the whole stack back.
			for (int i = 0; i < 52; i++)
				if (solitaire.cards[i].place == 13) // plug
					solitaire.cards[i].place = cardOldPlace;

			plugCard = -1;
			
			testCompleted();
		}
		
		invalidate();

		return true;
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
	{
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		resize(xNew, yNew);
	}
	
	/**
	 * Reuses one Rect, so each call overwrites the previous result; it is used at once by
	 * drawBitmap.
	 */
	private Rect calcRect(float x, float y, float width, float height)
	{
		rect.left = (int)x;
		rect.top = (int)y;
		rect.right = rect.left + (int)width;
		rect.bottom = rect.top + (int)height;
		
		return rect;
	}
	
	/**
	 * Indices above 52 have no image and are skipped.
	 */
	private void drawCard(Canvas canvas, int x, int y, int index)
	{
		if (index < 53)
			canvas.drawBitmap(bmpsCards[index], null, calcRect(x, y, cardWidth, cardHeight), null);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int i, j, k, dy, pLast, count, lastOnDeck;

		// draw card placeholders
		
		if (solitaire.getLastInPlace(0) == -1) // deck is empty
		{
			canvas.drawBitmap(bmpDeck, null, calcRect(cardsPlacesX[0] + cardWidth * 0.15f, cardsPlacesY[0] + cardHeight * 0.15f,
				cardWidth * 0.7f, cardHeight * 0.7f), null);
		}

		for (i = 9; i < 13; i++) // finish places empties
		{
			if (solitaire.getLastInPlace(i) == -1)
			{
				canvas.drawBitmap(bmpPlaceholder, null, calcRect(cardsPlacesX[i] + cardWidth * 0.15f, cardsPlacesY[i] + cardHeight * 0.15f,
					cardWidth * 0.7f, cardHeight * 0.7f), null);
			}
		}

		// find last filled card on deck

		lastOnDeck = -1;
		
		// Top index of the turned pile; only that card is drawn there.
		for (k = 0; k < 52; k++)
			if (solitaire.cards[k].place == 1)
				if (lastOnDeck < solitaire.cards[k].index)
					lastOnDeck = solitaire.cards[k].index;
		
		for (i = 0; i < 13; i++) // draw cards
		// for each card place
		{
			pLast = solitaire.getLastInPlace(i);
			
			if (pLast >= 0)
			{
				count = solitaire.cards[pLast].index + 1;

				dy = 0;
				j = 0;
				
				// Table piles draw every card, while other places start at most 5 below the top,
				// since the cards overlap exactly.
				if (i >= 2 && i <= 8) // table place
					j = 0;
				else if (count - 5 > 0)
					j = count - 5; // first draw
				
				boolean oneBackDeckDrawed = false;

				// for each card in place

				for (; j < count; j++)
				{
					for (k = 0; k < 52; k++)	
					{
						if (solitaire.cards[k].place == i && solitaire.cards[k].index == j)
						{
							if (i == 0) // deck
							{
								if (!oneBackDeckDrawed)
								{
									drawCard(canvas, cardsPlacesX[i], cardsPlacesY[i], cardsBacks[k]);
									oneBackDeckDrawed = true;
								}
								
								// for deck all cards is back
								// it is correct!
							}
							else
								if (i == 1) // deck moved
								{
									// The turned pile shows only its top card, and the deck shows
									// a single back.
									if (j == lastOnDeck)
										drawCard(canvas, cardsPlacesX[i], cardsPlacesY[i], k);
									
									// only last card of deck draw
								}
							
								else
									if (i > 8) // finish places
										drawCard(canvas, cardsPlacesX[i], cardsPlacesY[i], k);
								
									// for finish places all cards in full view without hideness
									
									else // table
										// for each card in place
									{
										// dy grows by the face-up or face-down step, which keeps
										// the drawing in line with getCardInPlace and getPlace.
										if (solitaire.visible[k]) // card is visible
										{
											drawCard(canvas, cardsPlacesX[i], cardsPlacesY[i] + dy, k);

											dy += betweenTableCardsY;
										}
										else
										{
											drawCard(canvas, cardsPlacesX[i], cardsPlacesY[i] + dy, cardsBacks[k]);

											dy += betweenTableCardsHideY;
										}
									}
						}
					}
				}
			}
		}

		// Place 13 is not in the loop above, so the dragged stack is drawn last, on top, spaced
		// from the held card's own index.
		if (plugCard >= 0)
		{
			pLast = solitaire.getLastInPlace(13);

			if (pLast >= 0)
			{
				count = solitaire.cards[pLast].index + 1;

				for (k = solitaire.cards[plugCard].index; k < count; k++)
					for (i = 0; i < 52; i++)
					{
						if (solitaire.cards[i].place == 13 && solitaire.cards[i].index == k)
							drawCard(canvas, plugCardX, plugCardY + (k - solitaire.cards[plugCard].index) * betweenTableCardsY, i);
					}
			}
		}
	}
}
