/*
 * Stand-in for the ZBar barcode library's Java binding (not the real one): the members that
 * BarcodeScanActivity calls, decoding through ZXing.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The codes found by the last scan. */
public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> symbols = new ArrayList<Symbol>();

	void add(Symbol symbol) {
		symbols.add(symbol);
	}

	int size() {
		return symbols.size();
	}

	@Override
	public Iterator<Symbol> iterator() {
		return symbols.iterator();
	}
}
