/*
 * Stand-in for ZBar's Java binding (net.sourceforge.zbar), whose decoder is native code that is not
 * served here. Only the members the app calls; the decoding is handed on to zxing core.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scans greyscale frames for bar codes and QR codes with zxing's MultiFormatReader. Every
 * symbology is enabled until setConfig(..., Config.ENABLE, ...) says otherwise. The density
 * settings have no counterpart in zxing and are accepted without effect.
 */
public class ImageScanner {
    private boolean allEnabled = true;
    private final Set<Integer> enabled = new HashSet<>();
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbol, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        if (symbol == Symbol.NONE) {
            allEnabled = value != 0;
            enabled.clear();
        } else if (value != 0) {
            enabled.add(symbol);
        } else {
            enabled.remove(symbol);
        }
    }

    /** Returns the number of symbols found; they are then in getResults(). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        String format = image.getFormat();
        byte[] data = image.getData();
        // Bad input gives 0 here, whereas ZBar returns -1 on error.
        if (data == null || !("Y800".equals(format) || "GREY".equals(format))
                || data.length < image.getWidth() * image.getHeight()) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (!allEnabled) {
            List<BarcodeFormat> formats = new ArrayList<>();
            for (BarcodeFormat f : BarcodeFormat.values()) {
                if (enabled.contains(Symbol.typeOf(f))) {
                    formats.add(f);
                }
            }
            if (formats.isEmpty()) {
                return 0;
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(source)), hints);
            // Only one symbol per frame is kept, whereas ZBar reports every one it finds.
            results.addSymbol(new Symbol(Symbol.typeOf(result.getBarcodeFormat()), result.getText()));
        } catch (NotFoundException e) {
            return 0;
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
