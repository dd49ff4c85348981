/*
 * Stand-in for the ZBar barcode library's Java binding (not the real one): the members that
 * BarcodeScanActivity calls, decoding through ZXing.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** Finds the codes in a frame's crop rectangle, upright or turned a quarter. */
public class ImageScanner {
	private final MultiFormatReader reader = new MultiFormatReader();
	private SymbolSet results = new SymbolSet();

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/**
	 * ZXing reads every line it needs, so the densities ZBar trades for speed are accepted and
	 * have no effect.
	 */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Scans the image and returns how many codes it found. */
	public int scanImage(Image image) {
		results = new SymbolSet();
		byte[] crop = new byte[image.cropWidth * image.cropHeight];
		for (int row = 0; row < image.cropHeight; row++) {
			System.arraycopy(image.data, (image.cropY + row) * image.width + image.cropX, crop, row * image.cropWidth,
					image.cropWidth);
		}
		Result found = decode(crop, image.cropWidth, image.cropHeight);
		if (found == null) {
			// A quarter turn: row r of the turned crop is column r of the crop, read bottom up.
			byte[] turned = new byte[crop.length];
			for (int r = 0; r < image.cropWidth; r++) {
				for (int c = 0; c < image.cropHeight; c++) {
					turned[r * image.cropHeight + c] = crop[(image.cropHeight - 1 - c) * image.cropWidth + r];
				}
			}
			found = decode(turned, image.cropHeight, image.cropWidth);
		}
		if (found != null) {
			results.add(new Symbol(found.getBarcodeFormat().ordinal(), found.getText()));
		}
		return results.size();
	}

	private Result decode(byte[] grey, int width, int height) {
		LuminanceSource source = new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	public SymbolSet getResults() {
		return results;
	}
}
