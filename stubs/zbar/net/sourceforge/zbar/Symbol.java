/*
 * Stand-in for the ZBar barcode library's Java binding (not the real one): the members that
 * BarcodeScanActivity calls, decoding through ZXing.
 */
package net.sourceforge.zbar;

/** One decoded code: its kind and its text. */
public class Symbol {
	private final int type;
	private final String data;

	Symbol(int type, String data) {
		this.type = type;
		this.data = data;
	}

	/** The kind of code, as the number of ZXing's BarcodeFormat. */
	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
