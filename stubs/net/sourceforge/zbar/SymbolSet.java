/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose decoder is native code that is not
 * served here. Only the members the app calls; the decoding is handed on to zxing core.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The symbols found by the last scan. */
public class SymbolSet extends AbstractCollection<Symbol> {
    private final List<Symbol> symbols = new ArrayList<>();

    void addSymbol(Symbol symbol) {
        symbols.add(symbol);
    }

    @Override
    public Iterator<Symbol> iterator() {
        // This stub's iterator permits remove(), unlike ZBar's, which throws.
        return symbols.iterator();
    }

    @Override
    public int size() {
        return symbols.size();
    }
}
