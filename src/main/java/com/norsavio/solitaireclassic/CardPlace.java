/*
 * Pile number and position within that pile for one card.
 */
package com.norsavio.solitaireclassic;

class CardPlace
{
	public int place;
	public int index;
}
