/*
 * Price pair filled by Gson from the SAP price lookup. The boxed Double fields stay null when the
 * reply lacks the matching key.
 */
package com.calnorel.mpos.data;

import java.io.Serializable;

public class SAPProductPrices implements Serializable {
	private static final long serialVersionUID = 1L;
	private Double Price_AT;
	private Double Price_BT;

	public Double getPrice_BT() {
		return Price_BT;
	}

	public void setPrice_BT(Double price_BT) {
		Price_BT = price_BT;
	}

	public Double getPrice_AT() {
		return Price_AT;
	}

	public void setPrice_AT(Double price_AT) {
		Price_AT = price_AT;
	}
}
