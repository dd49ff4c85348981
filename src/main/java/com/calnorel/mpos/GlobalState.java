/*
 * Application-wide holder for session state shared across screens: the current sales order, the
 * shop found at login, the shop stock manager, an original product and a few mode flags. On
 * process start it creates one LogoutReceiver and sets its timer with the application context.
 * startLogoutReceiver can be called again later to set the timer with another context. Fields are
 * plain getters and setters with no synchronisation.
 */
package com.calnorel.mpos;

import android.app.Application;
import android.content.Context;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.data.ShopStockManagerRepository;

public class GlobalState extends Application {
	private LogoutReceiver logoutReceiver;
	private SO so;

	private boolean dipositOrder;
	private ShopRepository.Shop shop;
	private ShopStockManagerRepository.ShopStockManager shopStockManager;
	private Product productOriginal;
	private boolean mode_compare;
	private boolean compared;

	@Override
	public void onCreate() {
		super.onCreate();
		logoutReceiver = new LogoutReceiver();
		startLogoutReceiver(this);

	}

	public void startLogoutReceiver(Context ctx) {
		logoutReceiver.setTimer(ctx);
	}

	public SO getSO() {
		return so;
	}

	/**
	 * Replaces any current order with an empty one, so later getSO calls see the new object.
	 */
	public SO newSO() {
		so = new SO();
		return so;
	}

	public ShopRepository.Shop getShop() {
		return shop;
	}

	public void setShop(ShopRepository.Shop shop) {
		this.shop = shop;
	}

	public ShopStockManagerRepository.ShopStockManager getShopStockManager() {
		return shopStockManager;
	}

	public void setShopStockManager(ShopStockManagerRepository.ShopStockManager shopStockManager) {
		this.shopStockManager = shopStockManager;
	}

	public Product getProductOriginal() {
		return productOriginal;
	}

	public void setProductOriginal(Product productOriginal) {
		this.productOriginal = productOriginal;
	}

	public boolean isMode_compare() {
		return mode_compare;
	}

	public void setMode_compare(boolean mode_compare) {
		this.mode_compare = mode_compare;
	}

	public boolean isCompared() {
		return compared;
	}

	public void setCompared(boolean compared) {
		this.compared = compared;
	}

	public boolean isDipositOrder() {
		return dipositOrder;
	}

	public void setDipositOrder(boolean isDeposit) {
		this.dipositOrder = isDeposit;
	}

}
