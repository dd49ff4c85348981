/*
 * Lets the user change the quantity of one line of the sales order held in GlobalState, or delete
 * that line, and hands the outcome back to the launching screen as result 4001. onCreate finds the
 * line by the ItemCode extra. For serial-managed lines (ManSerNum "Y") the quantity is locked and
 * a worker thread loads the shop's IMEI list. The posted runnable then shows either a spinner
 * whose first entry is a prompt, or a text field that BarcodeScanActivity can fill.
 * productImeiArray is replaced on the worker thread and read on the UI thread, only through that
 * posted runnable and later clicks.
 */
package com.calnorel.mpos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.mpos.data.ProductImei;
import com.calnorel.mpos.data.ProductRepository;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class UpdateSOItemQuantityActivity extends Activity {
	int quantity = 0;
	/**
	 * Stays -1 when no extras arrive, so the update button then does nothing.
	 */
	int itemIndex = -1;
	Button updateButton;
	Button cancelButton;
	Button deleteButton;
	EditText imeiEditText;
	Spinner imeiSpinner;
	EditText quantityEditText;
	TextView productNameTextView;
	String itemCode;
	TextView titleTextView;
	TableRow selectImeiTableRow;
	TableRow enterImeiTabbleRow;
	ArrayList<ProductImei> productImeiArray;
	ArrayAdapter<String> productImeiAdapter;
	ImageView rescanImeiImageView;

	/**
	 * Stays null when there is no SO or no line matches itemCode.
	 */
	SODetails soDetail = null;
	boolean deleteProductAction = false;
	Authentication.UserInfo userInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_update_so_item_quantity);

		updateButton = (Button) findViewById(R.id.activity_update_cart_btn_update);
		cancelButton = (Button) findViewById(R.id.activity_update_cart_btn_cancel);
		deleteButton = (Button) findViewById(R.id.activity_update_cart_btn_delete);
		productNameTextView = (TextView) findViewById(R.id.activity_update_so_item_quantity_tv_product_name);
		titleTextView = (TextView) findViewById(R.id.activity_update_so_item_quantity_tv_title);
		quantityEditText = (EditText) findViewById(R.id.activity_update_cart_et_quantity);
		imeiEditText = (EditText) findViewById(R.id.activity_update_cart_et_imei);
		imeiSpinner = (Spinner) findViewById(R.id.activity_update_cart_spinner_imei);
		selectImeiTableRow = (TableRow) findViewById(R.id.activity_view_solist_tbRow_select_iemi);
		enterImeiTabbleRow = (TableRow) findViewById(R.id.activity_view_solist_tbRow_enter_iemi);
		rescanImeiImageView = (ImageView) findViewById(R.id.activity_update_cart_img_rescan_iemi);

		// Starts empty so an update pressed before the IMEI fetch finishes takes the typed-IMEI
		// path.
		productImeiArray = new ArrayList<ProductImei>();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt yields 0 when the key is absent.
			quantity = bundle.getInt("Quantity");
			
			quantityEditText.setText(String.valueOf(quantity));
			// Puts the cursor after the prefilled digits.
			quantityEditText.setSelection(quantityEditText.length());
			itemIndex = bundle.getInt("ItemIndex");
			itemCode = bundle.getString("ItemCode");
		}

		GlobalState gs = (GlobalState)this.getApplicationContext();
		SO so = gs.getSO();
		
		if (so != null) {
			soDetail = getSODetail(so.getDetails(), itemCode);
			if (soDetail != null) {
				productNameTextView.setText(soDetail.getItemName());
				// Only an exact "Y" selects the IMEI flow; any other value hides all IMEI
				// controls.
				if (soDetail.getManSerNum().equals("Y")) {				
					titleTextView.setText("Chọn IMEI");
					// Serial-managed lines keep the quantity passed in, because the field can no
					// longer be edited.
					quantityEditText.setEnabled(false);
					// With an empty item code no fetch runs, so the list stays empty and only
					// typed or scanned entry applies.
					if (!itemCode.equals("")) {
						getProductImeiList(itemCode, gs.getShop().getShopCode());
					}
				}
				else {
					selectImeiTableRow.setVisibility(View.GONE);
					enterImeiTabbleRow.setVisibility(View.GONE);
					rescanImeiImageView.setVisibility(View.GONE);
				}
				if (so.getHeader().getDocType() != null) {
					// Doc type "05" hides every IMEI control, whatever ManSerNum says.
					if (so.getHeader().getDocType().equals("05")) {
						selectImeiTableRow.setVisibility(View.GONE);
						enterImeiTabbleRow.setVisibility(View.GONE);
						rescanImeiImageView.setVisibility(View.GONE);
					}
				}
			}
		}

		rescanImeiImageView.setOnClickListener(new  View.OnClickListener() {
			public void onClick(View v) {
				startBarcodeScanActivity();
			}
	    });

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Kiểm tra hàng có imei ko
				if (soDetail.getManSerNum().equals("Y")) {
					// Nếu API trả về không có imei thì hiện textbox
					if (productImeiArray.size() == 0) {
						// A blank or whitespace-only IMEI is refused before the quantity is
						// checked.
						if (imeiEditText.getText().toString().trim().compareTo("") == 0) {
							Toast.makeText(UpdateSOItemQuantityActivity.this, "Vui lòng nhập imei", Toast.LENGTH_SHORT).show();
						}
						else {
							int quantityHandle = typedQuantity();
							
							if (quantityHandle > 0) {
								// With a negative index the click is silently ignored and the
								// screen stays open.
								if (itemIndex >= 0) {
									deleteProductAction = false;
									// Reuses the launching intent, so the caller also gets back
									// its own Quantity, ItemIndex and ItemCode extras beside the
									// Handle keys.
									Intent data = getIntent();
									data.putExtra("DeleteProductActionHandle", deleteProductAction);
									data.putExtra("QuantityHandle", quantityHandle);
									data.putExtra("IMEIHandle", imeiEditText.getText().toString().trim());
									data.putExtra("ItemIndexHandle", itemIndex);
									setResult(4001, data);
									finish();
								}
							}
							else {
								Toast.makeText(UpdateSOItemQuantityActivity.this, "Số lượng không hợp lệ", Toast.LENGTH_SHORT).show();
							}
						}
					}
					// Nếu API trả về có imei thì hiện combobox chứa "Chọn imei" ở vị trí 0
					else {
						// Kiểm tra đã chọn imei hay chưa
						if (imeiSpinner.getSelectedItemPosition() == 0) {
							Toast.makeText(UpdateSOItemQuantityActivity.this, "Vui lòng chọn imei", Toast.LENGTH_SHORT).show();
						}
						else {
							int quantityHandle = typedQuantity();
							
							if (quantityHandle > 0) {
								if (itemIndex >= 0) {
									deleteProductAction = false;
									Intent data = getIntent();
									data.putExtra("DeleteProductActionHandle", deleteProductAction);
									data.putExtra("QuantityHandle", quantityHandle);
									data.putExtra("IMEIHandle", imeiSpinner.getSelectedItem().toString());
									data.putExtra("ItemIndexHandle", itemIndex);
									setResult(4001, data);
									finish();
								}
							}
							else {
								Toast.makeText(UpdateSOItemQuantityActivity.this, "Số lượng không hợp lệ", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				else {
					int quantityHandle = typedQuantity();
					
					if (quantityHandle > 0) {
						if (itemIndex >= 0) {
							deleteProductAction = false;
							Intent data = getIntent();
							data.putExtra("DeleteProductActionHandle", deleteProductAction);
							data.putExtra("QuantityHandle", quantityHandle);
							// Non-serial lines always return an empty IMEI.
							data.putExtra("IMEIHandle", "");
							data.putExtra("ItemIndexHandle", itemIndex);
							setResult(4001, data);
							finish();
						}
					}
					else {
						Toast.makeText(UpdateSOItemQuantityActivity.this, "Số lượng không hợp lệ", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalState gs = (GlobalState) getApplicationContext();
				ShopRepository.Shop shop = gs.getShop();
				// The deletion is logged before the result is set.
				Common.addActionLog(UpdateSOItemQuantityActivity.this, Authentication.getUserName(UpdateSOItemQuantityActivity.this), shop.getShopCode(), "Delete product of SO", "UpdateSOItemQuantityActivity");
				deleteProductAction = true;
				Intent data = getIntent();
				// A delete carries only the flag and index, with no QuantityHandle or IMEIHandle.
				data.putExtra("DeleteProductActionHandle", deleteProductAction);
				data.putExtra("ItemIndexHandle", itemIndex);
				setResult(4001, data);
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No result is set, so the caller receives Activity.RESULT_CANCELED.
				finish();
			}
		});
	}

	/**
	 * Linear scan that returns the first line whose item code equals the given one, or null when
	 * none does or the list is empty.
	 */
	public SODetails getSODetail(ArrayList<SODetails> soDetailList, String itemCode) {
		SODetails details = null;
		
		for (int i = 0; i < soDetailList.size(); i++) {
			if (soDetailList.get(i).getItemCode().equals(itemCode)) {
				details = soDetailList.get(i);
				break;
			}
		}
		
		return details;
	}

	/** The quantity typed, or 0, which is refused as invalid, when it is blank or no number. */
	private int typedQuantity() {
		try {
			// Negative input such as "-3" parses and is then refused by the callers' > 0 check;
			// "99999999999" overflows int, throws, and becomes 0.
			return Integer.valueOf(quantityEditText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The Handler is built here on the UI thread, so the runnable it posts runs there and may
	 * touch views.
	 */
	private void getProductImeiList(final String productCode, final String shopCode){
		final Handler handler = new Handler();

		final Runnable runnable = new Runnable(){
			@Override
			public void run() {
				// A null result from the repository leaves both IMEI rows visible.
				if(productImeiArray != null) {
					if(productImeiArray.size() != 0){
						// One slot longer than the list; for 3 IMEIs the array is [prompt, imei1,
						// imei2, imei3].
						String[] imeiArray = new String[productImeiArray.size() + 1];
						// Ô đầu tiên của spinner là "Chọn imei"
						imeiArray[0] = "Chọn imei";
						for (int i = 0; i < productImeiArray.size(); i++) {
							imeiArray[i + 1] = productImeiArray.get(i).getDistNumber();
						}
						productImeiAdapter = new ArrayAdapter<String>(UpdateSOItemQuantityActivity.this, R.layout.auto_complete_item_format, imeiArray);
						imeiSpinner.setAdapter(productImeiAdapter);
						imeiSpinner.setSelection(0);
						// Once the spinner is filled, the typed path is hidden and the update
						// reads the spinner only.
						enterImeiTabbleRow.setVisibility(View.GONE);
						rescanImeiImageView.setVisibility(View.GONE);
					}
					// Ko lấy được imei từ API thì ẩn CB đi và hiện ô edittext
					else {
						// No IMEIs: the spinner is hidden and the text field plus rescan icon
						// remain.
						selectImeiTableRow.setVisibility(View.GONE);
					}
				}
			}
		};

		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				try{					
					productImeiArray = ProductRepository.getProductImei(productCode, shopCode);
					handler.post(runnable);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		t.start();
	}


	public void startBarcodeScanActivity() {
		Bundle extras = new Bundle();
		// Tells the scanner which mode to run in.
		extras.putInt("MODE_SCAN_IMEI", 2);

		Intent intent = new Intent(this,BarcodeScanActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, 8000);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result 8001 to request 8000 fills the IMEI field; a cancelled scan leaves it
		// unchanged.
		if(requestCode == 8000 && resultCode == 8001){
			String imei = data.getStringExtra("IMEI");
			imeiEditText.setText(imei);
		}
	}
}
