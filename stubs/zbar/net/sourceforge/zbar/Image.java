/*
 * Stand-in for the ZBar barcode library's Java binding (not the real one): the members that
 * BarcodeScanActivity calls, decoding through ZXing.
 */
package net.sourceforge.zbar;

/**
 * A camera frame in the "Y800" format: one grey byte a pixel, row by row (the luminance plane
 * that opens an NV21 preview frame), with the rectangle to scan.
 */
public class Image {
	final int width;
	final int height;
	final String format;
	byte[] data;
	int cropX;
	int cropY;
	int cropWidth;
	int cropHeight;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
		setCrop(0, 0, width, height);
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** Limits the scan to a rectangle; it is clipped to the frame. */
	public void setCrop(int x, int y, int w, int h) {
		cropX = Math.max(0, x);
		cropY = Math.max(0, y);
		cropWidth = Math.min(w, width - cropX);
		cropHeight = Math.min(h, height - cropY);
	}

	public void destroy() {
		data = null;
	}
}
