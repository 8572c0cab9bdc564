/*
 * Names the four suits, in the order that gives card / 13.
 */
package com.norsavio.solitaireclassic;

enum CardColors
{
	SPADES, HEARTS, CLUBS, DIAMONDS,
}
