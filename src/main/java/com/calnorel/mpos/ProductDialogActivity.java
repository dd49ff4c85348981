/*
 * Lets the user pick a colour variant and a quantity for a product passed in the launching intent,
 * then returns that choice to the caller. onCreate builds one round coloured radio button per
 * variant, pre-checks the one whose SKU equals the keyWord extra, and keeps the chosen SKU and
 * colour name in fields that the check listener updates. The Yes button validates the choice and
 * quantity and finishes with result code 3001 and the SkuHandle, ColorNameHandle and
 * QuantityHandle extras; No and the action bar home button finish without setting a result.
 * startBarcodeScanActivity and onActivityResult form a separate pair that stores a scanned IMEI in
 * imei.
 */
package com.calnorel.mpos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calnorel.mpos.data.Product;
import com.calnorel.mpos.data.ProductVariant;
import com.calnorel.mpos2.R;

public class ProductDialogActivity extends Activity{
    Button yesButton;
    Button noButton;
    EditText quantityEditText;

    RadioGroup radioGroup;

    /**
     * Product read from the ProductInfo extra; its variants drive the colour buttons.
     */
    Product mProductInfo;
    /**
     * SKU to pre-select, read from the keyWord extra.
     */
    String keyWord;

    /**
     * Chosen variant SKU; empty means no colour is chosen, which the Yes button refuses.
     */
    String sku="";
    String colorName="";
    /**
     * IMEI returned by the barcode scan screen; it stays empty until a scan comes back with the
     * expected result code.
     */
    String imei="";

    /**
     * Button IDs in variant order, so a checked ID maps back to variant index i.
     */
    int[] idRadioButtonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_dialog);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // A transparent icon leaves only the up arrow visible in the action bar.
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        //find controls
        radioGroup=(RadioGroup)findViewById(R.id.activity_product_dialog_radioGroup);
        quantityEditText=(EditText)findViewById(R.id.activity_product_dialog_et_number);
        noButton=(Button)findViewById(R.id.activity_product_dialog_btn_no);
        yesButton=(Button)findViewById(R.id.activity_product_dialog_btn_yes);

        //get bundle passed with Intent
        Bundle data = this.getIntent().getExtras();
        if(data!=null){
            keyWord=data.getString("keyWord");
            mProductInfo = (Product) data.getSerializable("ProductInfo");
        }

        // Creating layoutParams to set height and width of radioButton
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // Setting margin for radio buttons
        layoutParams.setMargins(10, 10, 10, 10);

        idRadioButtonArray = new int[mProductInfo.getVariant().size()];
        if(mProductInfo!=null) {
            for (int i = 0; i < mProductInfo.getVariant().size(); i++) {
                RadioButton colorRadioButton = new RadioButton(ProductDialogActivity.this);
                colorRadioButton.setId(mProductInfo.getVariant().get(i).getID());
                if (mProductInfo.getVariant().get(i).getColorValue() == null)
                    colorRadioButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                else
                    colorRadioButton.setBackgroundColor(Color.parseColor(mProductInfo.getVariant().get(i).getColorValue()));
                //create border for radio button
                colorRadioButton.setBackgroundResource(R.drawable.round_button);
                // mutate gives this button its own drawable state, so setting its colour does not
                // change other buttons using round_button.
                GradientDrawable gd1 = (GradientDrawable) colorRadioButton.getBackground().mutate();
                if (mProductInfo.getVariant().get(i).getColorValue() == null)
                    gd1.setColor(getResources().getColor(android.R.color.transparent));
                else
                    gd1.setColor(Color.parseColor(mProductInfo.getVariant().get(i).getColorValue()));

                // The variant whose SKU equals keyWord starts checked; the listener is attached
                // only later, so its SKU and colour are copied here directly.
                if (keyWord.compareTo(mProductInfo.getVariant().get(i).getSku()) == 0) {
                    colorRadioButton.setChecked(true);
                    sku = mProductInfo.getVariant().get(i).getSku();
                    colorName = mProductInfo.getVariant().get(i).getColorName();
                }

                // Inserting at index 0 shows the buttons in reverse variant order, while
                // idRadioButtonArray keeps variant order.
                radioGroup.addView(colorRadioButton, 0, layoutParams);
                radioGroup.getChildCount();

                this.idRadioButtonArray[i] = colorRadioButton.getId();
            }
        }

        //set listener to radio button
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The loop does not stop at a match, so if two variants share an ID the later
                // index sets the fields.
                for (int i = 0; i < idRadioButtonArray.length; i++) {
                    if (idRadioButtonArray[i] == checkedId) {
                        sku = mProductInfo.getVariant().get(i).getSku();
                        colorName=mProductInfo.getVariant().get(i).getColorName();
                    }
                }
            }
        });

        //add listener for buttons
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: colour chosen, quantity present, quantity positive; the
                // first failure shows a toast and the screen stays open.
                if (sku.equals(""))
                    Toast.makeText(ProductDialogActivity.this, "Vui lòng chọn màu cho sản phẩm", Toast.LENGTH_SHORT).show();
                else if (quantityEditText.getText().toString().trim().equals(""))
                    Toast.makeText(ProductDialogActivity.this, "Vui lòng nhập số lượng", Toast.LENGTH_SHORT).show();
                else if (Integer.valueOf(quantityEditText.getText().toString().trim()) <= 0)
                    Toast.makeText(ProductDialogActivity.this, "Số lượng không hợp lệ", Toast.LENGTH_SHORT).show();
                else {
                    // By this point the text has passed the positive-number check, so the returned
                    // quantity is at least 1.
                    int quantity = Integer.valueOf(quantityEditText.getText().toString().trim());

                    Intent intent = getIntent(); //reuse the launching intent for the result
                    intent.putExtra("SkuHandle", sku);
                    intent.putExtra("ColorNameHandle", colorName);
                    intent.putExtra("QuantityHandle", quantity);

                    // The caller receives the fixed result code 3001 rather than RESULT_OK,
                    // together with the three extras.
                    setResult(3001, intent);
                    finish();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For a product whose header ManSerNum equals "Y", the quantity field is locked at the
        // value it already holds.
        if(mProductInfo.getHeader().getManSerNum().equals("Y"))
            quantityEditText.setEnabled(false);
    }

    /**
     * start BarcodeScanActivity to scan barcode
     */
    public void startBarcodeScanActivity(){
        //pass extra data
        Bundle extras=new Bundle();
        // The scan is started with request code 7000, the value onActivityResult checks for.
        extras.putBoolean("IS_SCAN_IMEI",true);

        Intent intent = new Intent(this, BarcodeScanActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 7000);
    }

    /**
     * callback for activity result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //if onActivityResult was called from barcode scan screen
        if (requestCode == 7000 && resultCode==7001) {
             imei=data.getStringExtra("IMEI");

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_dialog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;

        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish(); //if click back button on AppBar, then close current screen
                result=true;
                break;
        }

        // Items not handled above fall through to the Activity's own handling.
        if(!result)
            result= super.onOptionsItemSelected(item);   //otherwise, use super's function.

        return result;
    }
}
