/*
 * Builds the HTML pages that the app's WebViews show for products, product comparisons, promotions
 * and sales targets, and offers small Android UI helpers for toasts, the soft keyboard, remote
 * images and list sizing. The HTML builders return complete documents whose relative references
 * (styles.css, js.js, icon files) depend on showWebView, which loads markup with the asset folder
 * as base URL and enables JavaScript for the product page's inline script. Prices and sales
 * figures go through a "#,###" DecimalFormat. Stock counts under colour swatches come from
 * isInventory, whose sentinel return marks a SKU with no inventory entry. Of the two image
 * loaders, only loadImageFromURL moves its network work onto a thread of its own.
 */
package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calnorel.mpos.data.OldProduct;
import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.ProductAttribute;
import com.calnorel.mpos.data.ProductAttributeGroup;
import com.calnorel.mpos.data.ProductBasicInformation;
import com.calnorel.mpos.data.ProductHeader;
import com.calnorel.mpos.data.ProductInventory;
import com.calnorel.mpos.data.ProductKeySellingPoint;
import com.calnorel.mpos.data.ProductVariant;
import com.calnorel.mpos.data.Promotion;
import com.calnorel.mpos.data.ReportRepository;
import com.calnorel.mpos.data.SODetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the only state the class holds is the shared formatter dft.
 */
public class UIHelper {

	/**
	 * Used by generateSaleTargetsHTML. It rounds to whole numbers and groups thousands, so
	 * 1234567.8 prints as 1,234,568; the grouping symbol comes from the default locale. The other
	 * builders create their own local formatter with the same pattern.
	 */
	public static DecimalFormat dft = new DecimalFormat("#,###");

	/**
	 * Returns true only when some entry has getManSerNum equal to "Y" and an IMEI equal to imei.
	 * Entries with any other flag are skipped even if their IMEI matches. An empty list gives
	 * false, and the scan stops at the first hit.
	 */
	public static boolean checkExistIMEI(ArrayList<SODetails> dataSODetails,
			String imei) {
		boolean result = false;
		for (int i = 0; i < dataSODetails.size(); i++) {
			if (dataSODetails.get(i).getManSerNum().equals("Y")) {
				if (dataSODetails.get(i).getImei().equals(imei)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/** A short notice in the middle of the screen. */
	public static void showToast(Context context, String message) {
		Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Centre gravity with zero offsets replaces the toast's default bottom placement.
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public static void hideSoftKeyboard(Activity activity) {
		// The window token comes from the focused view, so with no activity or no focused view the
		// call does nothing.
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static void showSoftKeyboard(Activity activity, View view) {
		if (activity != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Focus is requested first because showSoftInput only acts for a view that holds input
			// focus. The view is used whenever the activity is non-null, so it must not be null
			// then.
			view.requestFocus();
			inputMethodManager.showSoftInput(view, 0);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void showWebView(WebView webView, String html) {
		// Posting queues the setup on the WebView's UI thread, so callers on other threads can use
		// this method. The page loads after the queued message runs, not when this method returns.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.getSettings().setDefaultTextEncodingName("utf-8");
				// JavaScript is turned on so that the inline viewProductCode script from
				// generateProductInfoHTML and the js.js asset can run.
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setUseWideViewPort(false);

				webView.loadDataWithBaseURL("file:///android_asset/", html,
						"text/html", "utf-8", null);
			}
		});
	}

	/**
	 * Builds one heading followed by one list item per string, in list order; an empty list yields
	 * an empty ul. Each string is inserted as raw markup, so any HTML inside it is rendered.
	 */
	public static String generateRecurringServiceProsHTML(List<String> pros) {

		StringBuilder content = new StringBuilder();

		content.append("<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\" /></HEAD><body  width=\"100%\" >\r\n");
		content.append("<div style = \"font-size: 18px;\">Ưu điểm : </div>");
		content.append("</br>");
		content.append("<ul>");
		for (int i = 0; i < pros.size(); i++) {

			content.append("<li>" + pros.get(i) + "</li>");

		}

		content.append("</ul>");
		content.append("</body></HTML>");
		return content.toString();
	}

	/**
	 * Stacks two titled full-width sections: the item's status description first, then its
	 * highlights description. Each value is inserted unchanged into its div.
	 */
	public static String generateOldProductInfoHTML(OldProduct oldProductData) {
		StringBuilder content = new StringBuilder();

		content.append("<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>\r\n");
		content.append("<div style = \"width:100%; float:left; \">");
		content.append(
				"<h4 style='color:#F37022;'>Tình trạng thực tế : </h4>");
		content.append("</div>");
		content.append(
				"<div style = \"width:100%; float:left; display:block; font-size: .9em; margin-bottom:15px;\">")
				.append(oldProductData.getStatusDescription()).append("</div>");

		content.append("<br/>");

		content.append("<div style = \"width:100%; float:left; \">");
		content.append("<h4 style='color:#F37022;'>Cấu hình : </h4>");
		content.append("</div>");
		content.append(
				"<div style = \"width:100%; float:left; display:block; font-size: .9em; margin-bottom:15px;\">")
				.append(oldProductData.getHightlightsDes()).append("</div>");

		content.append("</body></HTML>");
		return content.toString();
	}

	/**
	 * Renders an 11-column sales target table. The header and row templates each take exactly 11
	 * %s values, so adding a column means changing both templates and every format call together.
	 * Which rows appear depends on the signed-in user's job title and user name, read through
	 * Authentication.
	 */
	public static String generateSaleTargetsHTML(Context context,
			ArrayList<ReportRepository.ReportSaleTarget> arr) {
		StringBuilder content = new StringBuilder();

		String headerRow = "<tr style = \"color:#F37022\"><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th></tr>\r\n";
		String row = "<tr><td style = \"text-align:left;\">%s</td><td style = \"text-align:right;\">%s</td><td style = \"text-align:right;\">%s</td><td style = \"text-align:right;\">%s</td><td style = \"text-align:right;\">%s</td><td style = \"text-align:right;color:#FF0000;\">%s</td><td style = \"text-align:right;color:#FF0000;\">%s</td><td style = \"text-align:right;\">%s</td><td style = \"text-align:right;\">%s</td><td style = \"text-align:right;\">%s</td><td style = \"text-align:right;color:#FF0000;\">%s</td></tr>\r\n";

		content.append("<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\" /></HEAD><body  width=\"100%\" >\r\n");
		content.append("<table>");
		content.append(String.format(headerRow, "Nhân viên bán hàng",
				"DS đã thực hiện", "Xếp hạng DS", "Target SL Máy",
				"SL Máy đã thực hiện", "% Đạt Target",
				"Target SL TB/ngày còn lại", "Tổng tiền thưởng HĐ",
				"INC HĐ theo target", "Giờ công chưa duyệt", "Tổng thu nhập"));
		// The job title and user name are read only when there is data to filter; an empty list
		// goes straight to the blank row.
		if (arr.size() > 0) {
			String jobTitle = com.calnorel.mpos.lib.Authentication
					.getJobTitle(context);
			String userCode = com.calnorel.mpos.lib.Authentication
					.getUserName(context);

			ReportRepository.ReportSaleTarget item;

			if (jobTitle.compareTo("00004") == 0
					|| jobTitle.compareTo("00005") == 0) {// these job titles see every row
				for (int i = 0; i < arr.size(); i++) {
					item = arr.get(i);
					// Columns 2 and 6 to 11 go through dft, so their getters must return values
					// DecimalFormat accepts. Columns 3 to 5 are printed through %s as returned.
					// The row template colours columns 6, 7 and 11 red.
					content.append(String.format(row, item.getTen_NVBH(),
							dft.format(item.getDS_MTD()),
							item.getXephang(), item.getTargetSLMay(),
							item.getSLMayThucHien(),
							dft.format(item.getPTDatTarget()),
							dft.format(item.getPTConLai()),
							dft.format(item.getTongTienINC_HD()),

							dft.format(item.getINC_HD_Thuc()),
							dft.format(item.getGioCongChuaDuyet()),
							dft.format(item.getTongThuNhap())));

				}

			} else {// other users see only their own row
				for (int i = 0; i < arr.size(); i++) {
					// A row matches when getMaNV equals the user name exactly. Every matching row
					// is added, so a code that appears twice shows twice, and no match leaves only
					// the header row.
					if (arr.get(i).getMaNV().compareTo(userCode) == 0) {
						item = arr.get(i);
						content.append(String.format(row, item.getTen_NVBH(),
								dft.format(item.getDS_MTD()),
								item.getXephang(), item.getTargetSLMay(),
								item.getSLMayThucHien(),
								dft.format(item.getPTDatTarget()),
								dft.format(item.getPTConLai()),
								dft.format(item.getTongTienINC_HD()),

								dft.format(item.getINC_HD_Thuc()),
								dft.format(item.getGioCongChuaDuyet()),
								dft.format(item.getTongThuNhap())));

					}
				}

			}
		} else {
			// An empty list still yields one blank row of 11 empty cells under the header.
			content.append(String.format(row, "", "", "", "", "", "", "", "",
					"", "", ""));
		}
		content.append("</table>");
		content.append("</body></HTML>");

		return content.toString();
	}

	/**
	 * Builds a centred status message. The icon source and colour are placed into the markup
	 * unchanged, so _icon may be a relative asset name resolved through showWebView's base URL,
	 * and _color may be any CSS colour value.
	 */
	public static String generateMessageHTML(String _icon, String _message,
			String _color) {
		StringBuilder content = new StringBuilder();
		content.append("<HTML><HEAD></HEAD><body style='background:#fff'>\r\n");
		content.append("<div style='margin: 0 auto; text-align: center;'>");
		content.append(String.format(
				"\t<img style='margin: 4px;' src='%s' />", _icon));

		content.append(String.format(
				"<p style='font-size:.8em; color:%s'>%s</p>", _color, _message));
		content.append("</div>");
		content.append("</body></HTML>");
		return content.toString();
	}

	/**
	 * Renders promotions as an 8-column table divided by getGroupPromotions. Items are grouped
	 * only when equal groups sit next to each other in the list, because a new group header is
	 * written whenever the next item's group differs from the current one.
	 */
	public static String generatePromotionProductsHTML(
			ArrayList<Promotion> promotionArr) {
		StringBuilder content = new StringBuilder();
		String row;
		String headerRow;
		String group;

		headerRow = "<tr><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th><th>%s</th></tr>\r\n";
		group = "<tr><td colspan = \"8\" style = \"text-align:left;color:#F37022; back-ground:#cdcdcd;font-weight:bold; \">%s</td></tr>\r\n";
		row = "<tr><td>%s</td><td>%s</td><td style = \"text-align:center;\">%s</td><td style = \"text-align:right;\">%s</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>\r\n";

		content.append("<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\" /></HEAD><body  width=\"100%\" >\r\n");
		content.append("<table>");
		content.append(String.format(headerRow, "Tên CTKM", "Tên SP", "Số lượng",
				"Giá KM", "Mã SP gốc", "Mã SP", "Mã CTKM", "SP thay thế"));

		Promotion promotionItem;
		// The first group header reads entry 0 before the loop, so the list must hold at least one
		// promotion; an empty list throws here.
		content.append(String.format(group, "Nhóm : "
				+ promotionArr.get(0).getGroupPromotions()));
		for (int i = 0; i < promotionArr.size(); i++) {
			promotionItem = promotionArr.get(i);
			// Trace for groups A, A, B: header A; row 0 (next is A, so no header); row 1 followed
			// by header B (next differs); row 2 as the last item, with no header after it.
			if (i < promotionArr.size() - 1) {
				Promotion promotionItemNext = promotionArr.get(i + 1);
				if (promotionItem.getGroupPromotions().equals(
						promotionItemNext.getGroupPromotions())) {

					// The eighth column shows the replacement product name only when
					// getOtherProduct is "Y" and stays empty otherwise. The same choice is
					// repeated in each of the three position branches.
					if (promotionItem.getOtherProduct().equals("Y")) {
						content.append(String.format(row,
								promotionItem.getPromotionName(),
								promotionItem.getItemPromotionName(),
								promotionItem.getQuantity(),
								promotionItem.getDiscountPrice(),
								promotionItem.getItemCode(),
								promotionItem.getItemPromotionCode(),
								promotionItem.getPromotionCode(),
								promotionItem.getOtherProductName()));

					} else {
						content.append(String.format(row,
								promotionItem.getPromotionName(),
								promotionItem.getItemPromotionName(),
								promotionItem.getQuantity(),
								promotionItem.getDiscountPrice(),
								promotionItem.getItemCode(),
								promotionItem.getItemPromotionCode(),
								promotionItem.getPromotionCode(), ""));

					}

				} else {

					if (promotionItem.getOtherProduct().equals("Y")) {
						content.append(String.format(row,
								promotionItem.getPromotionName(),
								promotionItem.getItemPromotionName(),
								promotionItem.getQuantity(),
								promotionItem.getDiscountPrice(),
								promotionItem.getItemCode(),
								promotionItem.getItemPromotionCode(),
								promotionItem.getPromotionCode(),
								promotionItem.getOtherProductName()));

					} else {
						content.append(String.format(row,
								promotionItem.getPromotionName(),
								promotionItem.getItemPromotionName(),
								promotionItem.getQuantity(),
								promotionItem.getDiscountPrice(),
								promotionItem.getItemCode(),
								promotionItem.getItemPromotionCode(),
								promotionItem.getPromotionCode(), ""));

					}

					// This header is written after the current row, so it opens the group that the
					// next iteration's row belongs to.
					content.append(String.format(group, "Nhóm : "
							+ promotionItemNext.getGroupPromotions()));
				}

			} else {

				if (promotionItem.getOtherProduct().equals("Y")) {
					content.append(String.format(row,
							promotionItem.getPromotionName(),
							promotionItem.getItemPromotionName(),
							promotionItem.getQuantity(),
							promotionItem.getDiscountPrice(),
							promotionItem.getItemCode(),
							promotionItem.getItemPromotionCode(),
							promotionItem.getPromotionCode(),
							promotionItem.getOtherProductName()));

				} else {
					content.append(String.format(row,
							promotionItem.getPromotionName(),
							promotionItem.getItemPromotionName(),
							promotionItem.getQuantity(),
							promotionItem.getDiscountPrice(),
							promotionItem.getItemCode(),
							promotionItem.getItemPromotionCode(),
							promotionItem.getPromotionCode(), ""));

				}

			}

		}
		content.append("</table>");
		content.append("</body></HTML>");

		return content.toString();
	}

	/**
	 * Builds a side-by-side comparison. An outer two-column table holds image, name, price, colour
	 * swatches and promotion. One full-width row then holds a nested three-column table of spec
	 * comparisons. When the first product is null, the method returns the plain text "Invalid
	 * product" instead of HTML.
	 */
	public static String generateProductCompareHTML(
			Product productCompare_productData,
			Product productCompare_productData2) {

		DecimalFormat df = new DecimalFormat("#,###");

		if (productCompare_productData == null) {
			return "Invalid product";
		}

		ProductHeader productHeader = productCompare_productData.getHeader();
		ProductHeader productHeader2 = productCompare_productData2.getHeader();

		StringBuilder content = new StringBuilder();
		String row;
		String attributeRow;
		String groupRow;
		String compareRow;
		String compareRowHeader;

		groupRow = "\t<tr><th colspan='2' style='color:#F37022'>%s</th></tr>\r\n";
		row = "\t<tr><td colspan='2'>%s</td></tr>\r\n";
		// Each %% is an escaped percent sign that String.format turns into a literal width such as
		// 50%. A lone % in these templates would make format throw.
		attributeRow = "\t<tr><td style=\"width:50%%;\">%s</td><td style=\"width:50%%;\">%s</td></tr>\r\n";
		compareRow = "\t<tr><td style=\"width:20%%;\">%s</td><td style=\"width:40%%;\">%s</td><td style=\"width:40%%;\">%s</td></tr>\r\n";
		compareRowHeader = "\t<tr id = 'compareRowHeader'><td style=\"width:20%%;\">%s</td><td style=\"width:40%%;\">%s</td><td style=\"width:40%%;\">%s</td></tr>\r\n";

		content.append(
				"<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>\r\n");
		content.append("<table style = \"width:100%;\"");

		String left = "";
		left = left
				+ ("<div style = \"width:100%;margin-bottom:15px; margin-top:15px;text-align:center; \">");
		left = left + ("<div style = \"width:100%;\">");
		left = left + ("<img  src='" + productHeader.getIconUrl() + "' />\t\n");
		left = left + ("</div>");
		left = left + ("</div>");

		String right = "";
		right = right
				+ ("<div style = \"width:100%;margin-bottom:15px; margin-top:15px;text-align:center; \">");
		right = right + ("<div style = \"width:100%;\">");
		right = right
				+ ("<img  src='" + productHeader2.getIconUrl() + "' />\t\n");
		right = right + ("</div>");
		right = right + ("</div>");

		// If formatting the image row fails, the error is logged under tag attributeRow and that
		// row is left out; the remaining rows are still built.
		try {
			content.append(String.format(attributeRow, left, right));
		} catch (Exception ex) {
			Log.e("attributeRow", String.valueOf(ex.getMessage()));
		}

		left = "";
		left = left + ("<h3 style='color:#4DB748;'>" + productHeader.getName()
				+ "</h3>");

		right = "";
		right = right + ("<h3 style='color:#4DB748;'>"
				+ productHeader2.getName() + "</h3>");

		content.append(String.format(attributeRow, left, right));

		left = "";
		// The price uses the local "#,###" formatter followed by the currency sign, so 15990000
		// shows as 15,990,000Đ under a comma-grouping locale.
		left = left
				+ ("<h2 style='color:#FF0000;'>" + df.format(productHeader
						.getPrice()) + "Đ</h2>");

		right = "";
		right = right
				+ ("<h2 style='color:#FF0000;'>" + df.format(productHeader2
						.getPrice()) + "Đ</h2>");

		content.append(String.format(attributeRow, left, right));

		left = "";
		int i = 0;
		ProductVariant variantItem;
		for (i = 0; i < productCompare_productData.getVariant().size(); i++) {
			variantItem = productCompare_productData.getVariant().get(i);
			// The first swatch has no left margin, so the row starts flush, and later swatches sit
			// 5px apart. Each swatch's background is the variant's colour value, and an empty
			// variant list leaves the cell blank.
			if (i == 0) {
				left = left
						+ ("<div style = \"float:left; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
								+ variantItem.getColorValue() + "\"></div>");
			} else {
				left = left
						+ ("<div style = \"float:left; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px; margin-left:5px; background-color: "
								+ variantItem.getColorValue() + "\"></div>");
			}
		}

		right = "";

		for (i = 0; i < productCompare_productData2.getVariant().size(); i++) {
			variantItem = productCompare_productData2.getVariant().get(i);
			if (i == 0) {
				right = right
						+ ("<div style = \"float:left; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
								+ variantItem.getColorValue() + "\"></div>");
			} else {
				right = right
						+ ("<div style = \"float:left; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;margin-left:5px; background-color: "
								+ variantItem.getColorValue() + "\"></div>");
			}
		}

		content.append(String.format(attributeRow, left, right));

		content.append(String.format(groupRow, "THÔNG TIN KHUYẾN MẠI"));

		left = "";
		left = left
				+ ("<div id=\"div_promotion\" style = \"width:100%; float:left;\">");
		left = left + (productHeader.getPromotion());
		left = left + ("</div>");

		right = "";
		right = right
				+ ("<div id=\"div_promotion\" style = \"width:100%; float:left;\">");
		right = right + (productHeader2.getPromotion());
		right = right + ("</div>");

		content.append(String.format(attributeRow, left, right));

		content.append("<br/>");
		content.append("<br/>");
		content.append("<br/>");

		// The spec table is built up in left and then wrapped in one colspan-2 row, so it spans
		// both product columns.
		left = "";
		left = left + ("<table style = \"width:100%;\">");
		left = left
				+ (String
						.format(compareRowHeader, "<h4 style='color:#4DB748;'>So sánh cấu hình</h4>",
								"<h4 style='color:#4DB748;'>"
										+ productHeader.getName() + "</h4>",
								"<h4 style='color:#4DB748;'>"
										+ productHeader2.getName() + "</h4>"));

		left = left
				+ String.format(groupRow, "ĐẶC ĐIỂM NỔI BẬT");
		ArrayList<ProductKeySellingPoint> keySellingPoints1 = productCompare_productData.getCompare()
				.getKeySellingPoint();

		ArrayList<ProductKeySellingPoint> keySellingPoints2 = productCompare_productData2.getCompare()
				.getKeySellingPoint();

		// Rows pair the two products by position. The name comes from the first product, and each
		// index of the first list is also read from the second list, so the second list must be at
		// least as long and in the same order.
		for (int i1 = 0; i1 < keySellingPoints1.size(); i1++) {
			left = left
					+ (String.format(compareRow, keySellingPoints1.get(i1).getName(),
							keySellingPoints1.get(i1).getValue(),
							keySellingPoints2.get(i1).getValue()));
		}

		left = left
				+ String.format(groupRow, "THÔNG TIN CƠ BẢN");

		ArrayList<ProductBasicInformation> basicInformation1 = productCompare_productData.getCompare()
				.getBasicInformation();

		ArrayList<ProductBasicInformation> basicInformation2 = productCompare_productData2.getCompare()
				.getBasicInformation();

		// Basic information follows the same positional pairing as the selling points above.
		for (int i1 = 0; i1 < basicInformation1.size(); i1++) {
			left = left
					+ (String.format(compareRow, basicInformation1.get(i1).getName(),
							basicInformation1.get(i1).getValue(),
							basicInformation2.get(i1).getValue()));
		}

		left = left + ("</table>");

		content.append(String.format(row, left));

		content.append("</table>");
		content.append("</body></HTML>");

		return content.toString();
	}

	/**
	 * Builds one titled section with the header's highlights description inserted as markup.
	 */
	public static String generateAccessoryHighlightsHTML(ProductHeader header) {
		StringBuilder content = new StringBuilder();

		content.append(
				"<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>\r\n");
		content.append("<div style = \"width:100%; float:left; \">");
		content.append("<h4 style='color:#F37022;'>Điểm nổi bật : </h4>");
		content.append("</div>");
		content.append(
				"<div style = \"width:100%; float:left; display:block; font-size: .9em; margin-bottom:15px;\">")
				.append(header.getHightlightsDes()).append("</div>");
		content.append("</body></HTML>");
		return content.toString();
	}

	/**
	 * Builds an accessory detail page. A 40% column shows the icon, with a label picture pulled
	 * over it by a negative left margin. A 60% column shows the name, the price and one colour
	 * swatch per variant with a stock count below it. Promotion and highlights sections follow
	 * underneath.
	 */
	public static String generateAccessoryInfoHTML(Product productData,
			ArrayList<ProductInventory> inventories) {
		DecimalFormat df = new DecimalFormat("#,###");

		if (productData == null) {
			return "Invalid product";
		}
		StringBuilder content = new StringBuilder();
		content.append(
				"<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>\r\n");

		ProductHeader header = productData.getHeader();
		content.append("<div>");
		content.append(
				"<div style = \"width:40%; float:left; display:block; margin-bottom:15px; margin-top:15px; \">");
		content.append("<div style = \"width:100%; float:left;margin-top:6%;\">");
		content.append("<img  src='" + header.getIconUrl() + "' />\t\n");
		content.append("</div>");
		content.append("<div style = \"width:30%; float:left;margin-left:-40%; \">");
		content.append("<img src='" + header.getUrlLabelPicture() + "' />\t\n");
		content.append("</div>");
		content.append("</div>");

		content.append(
				"<div style = \"width:60%; float:left; display:block; font-size: .9em; \">");
		content.append("<h3 style='color:#4DB748;'>" + header.getName()
				+ "</h3>");
		content.append(
				"<div style = \" margin-top:-10px !important; \"><h2 style='color:#FF0000;'>"
						+ df.format(header.getPrice()) + "Đ</h2></div>");
		content.append(
				"<div style = \" margin-top:-10px !important; display:table;\">");
		// Counts come from isInventory only when the list is non-null and non-empty. A null or
		// empty list shows [0] under every swatch.
		if (inventories != null) {
			if (inventories.size() != 0) {
				for (int i = 0; i < productData.getVariant().size(); i++) {
					ProductVariant variantItem = productData.getVariant().get(
							i);
					int quantityInventory = isInventory(inventories,
							productData.getVariant().get(i).getSku());
					// isInventory returns -999999999 when no entry matches the SKU, and that case
					// is shown as [0]. Any other value, including a real zero or a negative count,
					// is printed as returned.
					if (quantityInventory != -999999999) {
						if (i == 0) {
							content.append(
									"<div style = \"float:left;display:table-cell;vertical-align:middle;\">"
											+ "<div style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
											+ variantItem.getColorValue()
											+ "\"></div>"
											+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">["
											+ quantityInventory + "]</div>"
											+ "</div>");
						} else {
							content.append(
									"<div style = \" float:left;margin-left:10px;display:table-cell;vertical-align:middle;\">"
											+ "<div style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
											+ variantItem.getColorValue()
											+ "\"></div>"
											+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">["
											+ quantityInventory + "]</div>"
											+ "</div>");
						}
					} else {
						if (i == 0) {
							content.append(
									"<div style = \"float:left;display:table-cell;vertical-align:middle;\">"
											+ "<div style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
											+ variantItem.getColorValue()
											+ "\"></div>"
											+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">[0]</div>"
											+ "</div>");
						} else {
							content.append(
									"<div style = \" float:left;margin-left:10px;display:table-cell;vertical-align:middle;\">"
											+ "<div style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
											+ variantItem.getColorValue()
											+ "\"></div>"
											+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">[0]</div>"
											+ "</div>");
						}
					}
				}
			} else {
				// An empty inventory list keeps every swatch but labels each one [0], the same as
				// the null case below.
				for (int i = 0; i < productData.getVariant().size(); i++) {
					ProductVariant variantItem = productData.getVariant().get(
							i);
					if (i == 0) {
						content.append(
								"<div style = \"float:left;display:table-cell;vertical-align:middle;\">"
										+ "<div style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
										+ variantItem.getColorValue() + "\"></div>"
										+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">[0]</div>"
										+ "</div>");
					} else {
						content.append(
								"<div style = \" float:left;margin-left:10px;display:table-cell;vertical-align:middle;\">"
										+ "<div style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
										+ variantItem.getColorValue()
										+ "\"></div>"
										+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">[0]</div>"
										+ "</div>");
					}
				}
			}
		} else {
			for (int i = 0; i < productData.getVariant().size(); i++) {
				ProductVariant variantItem = productData.getVariant().get(i);
				if (i == 0) {
					content.append(
							"<div style = \"float:left;display:table-cell;vertical-align:middle; \">"
									+ "<div style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
									+ variantItem.getColorValue()
									+ "\"></div>"
									+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">[0]</div>"
									+ "</div>");
				} else {
					content.append(
							"<div style = \" float:left;margin-left:10px;display:table-cell;vertical-align:middle;\">"
									+ "<div style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
									+ variantItem.getColorValue()
									+ "\"></div>"
									+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">[0]</div>"
									+ "</div>");
				}
			}
		}

		// These close, in order, the swatch container, the 60% column and the outer wrapper div
		// opened at the top of the page.
		content.append("</div>");
		content.append("</div>");
		content.append("</div>");
		content.append(
				"<div id=\"div_promotion\" style = \"width:100%; float:left;\">")
				.append(header.getPromotion()).append("</div>");

		content.append(
				"<div style = \"width:100%; float:left; \"><h4 style='color:#F37022;'>Điểm nổi bật : </h4></div>")
				.append("<div style = \"width:100%; float:left; display:block; font-size: .9em; margin-bottom:15px;\">")
				.append(header.getHightlightsDes()).append("</div>");
		content.append("</body></HTML>");
		return content.toString();
	}

	/**
	 * Builds the phone detail page. Like generateAccessoryInfoHTML it shows image, name, price and
	 * stock-counted swatches, but here each swatch is clickable, and the page ends with a table of
	 * highlights and attribute groups.
	 */
	public static String generateProductInfoHTML(Product productData,
			ArrayList<ProductInventory> inventories) {

		DecimalFormat df = new DecimalFormat("#,###");

		if (productData == null) {
			return "Invalid product";
		}

		StringBuilder content = new StringBuilder();
		String attributeRow;
		String groupRow;
		String attributeSellingPoint;

		groupRow = "\t<tr><th colspan='2' style='color:#F37022'>%s</th></tr>\r\n";
		attributeRow = "\t<tr><td>%s</td><td>%s</td></tr>\r\n";
		attributeSellingPoint = "\t<tr><td colspan='2'>%s</td></tr>\r\n";

		// The inline viewProductCode forwards to a JavaScript interface that the hosting WebView
		// must expose under the name Android; without it, tapping a swatch raises a script error.
		// It needs JavaScript enabled, which showWebView does. jQuery loads from a remote address
		// and so needs network access, while js.js resolves against the asset base URL.
		content.append(" <HTML> <HEAD>")
				.append("<meta name=\"viewport\" content=\"user-scalable=1.0\"> <LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/> ")
				.append(" <script type=\"text/javascript\" src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.3.0/jquery.min.js\"></script> ")
				.append("<script \"text/javascript\"  src=\"js.js\"></script> ")
				.append("<script type=\"text/javascript\"> function viewProductCode (value) { Android.viewProductCode(value);} ")
				.append("</script> </HEAD><body>\r\n");

		ProductHeader header = productData.getHeader();
		content.append("<div tyle = \"width:100%;\">");
		content.append(
				"<div style = \"width:45%; float:left; display:block; text-align:right; margin-bottom:15px; margin-top:15px;\">");
		content.append("<div style = \"width:100%; float:left;margin-top:6%;\">");
		content.append("<img src='" + header.getIconUrl() + "' />\t\n");
		content.append("</div>");
		content.append(
				"<div style = \"width:30%; float:left;margin-left:-35%; \">");
		content.append("<img src='" + header.getUrlLabelPicture() + "' />\t\n");
		content.append("</div>");
		content.append("</div>");
		content.append(
				"<div style = \"width:5%; height:10%; float:left; display:block; text-align:left; font-size: .9em; \">");
		content.append("</div>");
		content.append(
				"<div style = \"width:50%; float:left; display:block; text-align:left; font-size: .9em; \">");
		content.append("<h2 style='color:#4DB748;'>" + header.getName()
				+ "</h2>");
		content.append(
				"<div style = \" margin-top:-10px !important; \"><h2 style='color:#FF0000;'>"
						+ df.format(header.getPrice()) + "Đ</h2></div>");
		content.append(
				"<div style = \" margin-top:-10px !important; display:table;\">");
		if (inventories != null) {
			if (inventories.size() != 0) {

				for (int i = 0; i < productData.getVariant().size(); i++) {
					ProductVariant variantItem = productData.getVariant().get(
							i);
					int quantityInventory = isInventory(inventories,
							productData.getVariant().get(i).getSku());
					// This uses the same sentinel test as the accessory page: a SKU with no
					// inventory entry is labelled [0].
					if (quantityInventory != -999999999) {
						if (i == 0) {
							// Tapping a swatch calls viewProductCode with the SKU and colour name
							// joined as "SKU (colour)"; for example, SKU ABC and colour Red give
							// viewProductCode('ABC (Red)'). Every swatch branch below repeats this
							// handler, and only the count text and the first-swatch margin differ.
							content.append(
									"<div style = \"float:left;display:table-cell;vertical-align:middle;\">"
											+ " <div type = \"button\" id = \"div_color_ "
											+ variantItem.getColorValue()
											+ "\"  onclick = \"viewProductCode('"
											+ variantItem.getSku() + " ("
											+ variantItem.getColorName() + ")')\" "
											+ "  style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
											+ variantItem.getColorValue() + "\"></div>"
											+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">["
											+ quantityInventory + "]</div>"
											+ "</div>");
						} else {
							content.append(
									"<div style = \" float:left;margin-left:15px;display:table-cell;vertical-align:middle;\">"
											+ "<div type = \"button\"  id = \"div_color_ "
											+ variantItem.getColorValue()
											+ "\"  onclick = \"viewProductCode('"
											+ variantItem.getSku() + " ("
											+ variantItem.getColorName() + ")')\" "
											+ " style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
											+ variantItem.getColorValue() + "\"></div>"
											+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">["
											+ quantityInventory + "]</div>"
											+ "</div>");
						}
					} else {
						if (i == 0) {
							content.append(
									"<div style = \"float:left;display:table-cell;vertical-align:middle;\">"
											+ "<div type = \"button\" id = \"div_color_ "
											+ variantItem.getColorValue()
											+ "\"  onclick = \"viewProductCode('"
											+ variantItem.getSku() + " ("
											+ variantItem.getColorName() + ")')\" "
											+ " style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
											+ variantItem.getColorValue() + "\"></div>"
											+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">[0]</div>"
											+ "</div>");
						} else {
							content.append(
									"<div style = \" float:left;margin-left:15px;display:table-cell;vertical-align:middle;\">"
											+ "<div type = \"button\"  id = \"div_color_ "
											+ variantItem.getColorValue()
											+ "\"  onclick = \"viewProductCode('"
											+ variantItem.getSku() + " ("
											+ variantItem.getColorName() + ")')\" "
											+ "  style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
											+ variantItem.getColorValue() + "\"></div>"
											+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">[0]</div>"
											+ "</div>");
						}
					}
				}
			} else {
				for (int i = 0; i < productData.getVariant().size(); i++) {
					ProductVariant variantItem = productData.getVariant().get(
							i);
					if (i == 0) {
						content.append(
								"<div style = \"float:left;display:table-cell;vertical-align:middle;\">"
										+ "<div type = \"button\"  id = \"div_color_ "
										+ variantItem.getColorValue()
										+ "\"  onclick = \"viewProductCode('"
										+ variantItem.getSku() + " ("
										+ variantItem.getColorName() + ")')\" "
										+ "   style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
										+ variantItem.getColorValue() + "\"></div>"
										+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">[0]</div>"
										+ "</div>");
					} else {
						content.append(
								"<div style = \" float:left;margin-left:15px;display:table-cell;vertical-align:middle;\">"
										+ " <div  type = \"button\"  id = \"div_color_ "
										+ variantItem.getColorValue()
										+ "\"  onclick = \"viewProductCode('"
										+ variantItem.getSku() + " ("
										+ variantItem.getColorName() + ")')\" "
										+ "  style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
										+ variantItem.getColorValue() + "\"></div>"
										+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">[0]</div>"
										+ "</div>");
					}
				}
			}
		} else {
			for (int i = 0; i < productData.getVariant().size(); i++) {
				ProductVariant variantItem = productData.getVariant().get(i);
				if (i == 0) {
					content.append(
							"<div style = \"float:left;display:table-cell;vertical-align:middle; \">"
									+ "<div   type = \"button\"  id = \"div_color_ "
									+ variantItem.getColorValue()
									+ "\"  onclick = \"viewProductCode('"
									+ variantItem.getSku() + " ("
									+ variantItem.getColorName() + ")')\" "
									+ " style = \" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;background-color: "
									+ variantItem.getColorValue() + "\"></div>"
									+ "<div style = \"position:relative; width:25px;  text-align:center;margin-top:35px;\">[0]</div>"
									+ "</div>");
				} else {
					content.append(
							"<div style = \" float:left;margin-left:15px;display:table-cell;vertical-align:middle;\">"
									+ "<div   type = \"button\"   id = \"div_color_ "
									+ variantItem.getColorValue()
									+ "\"  onclick = \"viewProductCode('"
									+ variantItem.getSku() + " ("
									+ variantItem.getColorName() + ")')\" "
									+ "  style =\" position:absolute; width:25px; height:25px; box-shadow: 1.5px 1.5px 1.5px #888888; border-radius: 12.5px;  background-color: "
									+ variantItem.getColorValue() + "\"></div>"
									+ "<div style = \"position:relative; width:25px; text-align:center;margin-top:35px;\">[0]</div>"
									+ "</div>");
				}
			}
		}

		content.append("</div>");
		content.append("</div>");
		// The promotion block is a full-width orange banner whose content is inserted as markup
		// from the header.
		content.append(
				"<div id=\"div_promotion\" style = \"background-color:#F37022; width:100%; color:#ffffff;margin-top:20px; margin-bottom:20px; float:left; padding:0px; border-radius:2px;\">")
				.append(header.getPromotion()).append("</div>");
		// Closes the outer wrapper div opened before the image column.
		content.append("</div>");

		content.append("<table>");
		content.append(String.format(groupRow, "Điểm nổi bật"));
		// The highlights text fills one row spanning both columns.
		content.append(String.format(attributeSellingPoint,

		header.getHightlightsDes()));

		ArrayList<ProductAttributeGroup> groups = productData
				.getAttributeGroups();
		// Each attribute group adds a header row and then one name/value row per attribute, in
		// list order. A group with no attributes shows only its header.
		for (ProductAttributeGroup group : groups) {

			content.append(String.format(groupRow, group.getGroupName()));

			ArrayList<ProductAttribute> attributes = group.getAttributes();

			for (ProductAttribute attribute : attributes) {

				content.append(String.format(attributeRow,
						attribute.getName(), attribute.getValue()));

			}

		}

		content.append("</table>");
		content.append("</body></HTML>");

		return content.toString();
	}

	/**
	 * Wraps already-built promotion markup with the shared stylesheet and the promotion icon, both
	 * resolved from assets through showWebView's base URL.
	 */
	public static String generatePromotionInfoHTML(String content) {
		return "<HTML><HEAD><meta name=\"viewport\" content=\"user-scalable=1.0\"><LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\" /></HEAD><body  width=\"100%\" >\r\n"
				+ "<img src= \"ic_promotion_product.png\" />\t\n"
				+ content
				+ "</body></HTML>";

	}

	/**
	 * Downloads and decodes the image on a new thread, then posts setImageBitmap to the ImageView
	 * so the view is only touched on its UI thread. On failure, the stack trace is printed and the
	 * view keeps its current image. Data BitmapFactory cannot decode yields a null bitmap, which
	 * clears the view. Each call starts its own thread, so rapid calls for one view can finish in
	 * any order.
	 */
	public static void loadImageFromURL(final String fileUrl,
			final ImageView iv) {
		Thread t = new Thread(new Runnable() {// create
			// thread
			@Override
			public void run() {
				try {
					URL myFileUrl = new URL(fileUrl);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// The whole response is decoded before the stream and connection are closed.
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					iv.post(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		t.start(); // start the run() in your thread.

	}

	/**
	 * Synchronous counterpart of loadImageFromURL. It blocks the calling thread until the download
	 * ends, so it must run off the main thread, where Android rejects network access. It returns
	 * null for a null url, a URL or IO failure, or undecodable data.
	 */
	public static Bitmap loadBitmapFromImageUrl(String url) {

		Bitmap result = null;

		if (url != null) {
			try {
				URL myFileUrl = new URL(url);
				HttpURLConnection conn;

				conn = (HttpURLConnection) myFileUrl.openConnection();

				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				result = BitmapFactory.decodeStream(is);
				is.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Sizes a GridView to its content by asking the adapter for each item view, measuring it and
	 * summing the heights.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null)
			return;
		// Mode 0 is MeasureSpec.UNSPECIFIED, so children report their natural size. The height
		// spec of 0 passed to measure below has the same effect.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), 0);

		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing the previous view back as convertView lets the adapter reuse one view for
			// every measurement, which is why layout params are set only on the first pass.
			view = listAdapter.getView(i, view, gridView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(widthMeasureSpec, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// The height is the sum minus its integer half. For example, three 100px items give 300 -
		// 150 = 150, and a sum of 301 gives 301 - 150 = 151.
		params.height = totalHeight - totalHeight / 2;
		gridView.setLayoutParams(params);
		gridView.requestLayout();
	}

	/**
	 * Sets a ListView's height to fit all its rows, plus more extra pixels supplied by the caller.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,
			int more) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), 0);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, view, listView);
			view.measure(widthMeasureSpec, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The height is the sum of the row heights, plus one divider between each pair of rows,
		// plus more. Three 100px rows with 2px dividers and more = 10 give 300 + 4 + 10 = 314.
		// With no rows the divider term is negative, so the result is more minus one divider
		// height.
		params.height = listView.getDividerHeight() * (listAdapter.getCount() - 1) + more + totalHeight;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Returns the quantity of the first inventory entry whose code equals productCode after both
	 * are trimmed; for example, " SKU1 " matches "SKU1", and later duplicates are ignored. When
	 * nothing matches, or the list is empty, it returns -999999999, the value both info builders
	 * test for when they print [0].
	 */
	public static int isInventory(
			ArrayList<ProductInventory> productInventories, String productCode) {
		int result = -999999999;
		int i;
		for (i = 0; i < productInventories.size(); i++) {
			String productCodeInventories = productInventories.get(i).getMaSP()
					.trim().toString();
			if (productCodeInventories.compareTo(productCode.trim().toString()) == 0) {
				result = productInventories.get(i).getSL();
				break;
			}
		}

		return result;
	}
}
