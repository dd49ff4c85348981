/*
 * Stand-in for the ZBar barcode library's Java binding (not the real one): the members that
 * BarcodeScanActivity calls, decoding through ZXing.
 */
package net.sourceforge.zbar;

/** Scanner settings. */
public class Config {
	/** Scan every nth column. */
	public static final int X_DENSITY = 0x100;
	/** Scan every nth row. */
	public static final int Y_DENSITY = 0x101;
}
