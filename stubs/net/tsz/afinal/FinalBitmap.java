/*
 * Stand-in for afinal's FinalBitmap: only the type is used (a field that stays null).
 */
package net.tsz.afinal;

public class FinalBitmap {
}
