/*
 * Runs a camera barcode scanner and hands the decoded value on according to MODE_SCAN_IMEI.
 * onResume opens the camera and stacks a CameraPreview and a red guide overlay in previewLayout.
 * onPause removes both and releases the camera, so the two calls must alternate. Each preview
 * frame is cropped to a central strip and given to a ZBar ImageScanner. The first successful
 * decode beeps, stops the preview, and either returns the value to the caller (modes 1–3, result
 * codes 7001, 8001, 9001) or opens ProductDetailsActivity. A Handler loop gated by the previewing
 * flag repeats autofocus.
 */
package com.calnorel.mpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calnorel.mpos2.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BarcodeScanActivity extends Activity
{
 
	/**
	 * Null before the first resume and after every releaseCamera; onResume uses null as the signal
	 * to rebuild the player, scanner, camera and views.
	 */
	Camera camera;
	FrameLayout previewLayout;
	CameraPreview cameraPreview;
	BarcodeScanMask scanMask;
	ImageScanner imageScanner;
 

 
	String barcodeType;
	String barcodeValue;
	
	//START FOR MODE_SCAN_IMEI
	Menu mOptionMenu;
	/**
	 * Gates the autofocus loop; it is cleared when a barcode is decoded and when the camera is
	 * released.
	 */
	boolean previewing = true;
	/**
	 * Stays -1 when there are no extras; with extras but no such key, Bundle.getInt gives 0. Both
	 * values fall to the ProductDetailsActivity path and disable the manual-entry menu item.
	 */
	int MODE_SCAN_IMEI = -1;
	//END FOR MODE_SCAN_IMEI
	
	Rect cropSize;
 
	MediaPlayer beepSound;
	Handler autoFocusHandler;
 
	static {
	   // Runs once when the class is loaded, so the native library is present before any ZBar
	   // object is created.
	   System.loadLibrary("iconv");
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_barcode_scan);
	    // Get collect data from the intent
        Bundle collectData = this.getIntent().getExtras();
        
        if(collectData!=null){
        	MODE_SCAN_IMEI = collectData.getInt("MODE_SCAN_IMEI");
        }
	    
	    //Hidden App Icon when acction bar display
 		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	       
        previewLayout = (FrameLayout) findViewById(R.id.activity_barcode_scan_camera_preview);
	}
	 
	public void initialization(){
		// The player from the previous resume is released before a new one is made.
		if (beepSound != null) {
			beepSound.release();
		}
		beepSound = MediaPlayer.create(this, R.raw.censor_beep_01);
		beepSound.setLooping(false);
		
		imageScanner = new ImageScanner();
		// A density of 3 on both axes makes ZBar scan every third row and column, which trades
		// thoroughness for speed on each frame.
		imageScanner.setConfig(0, Config.X_DENSITY, 3);
		imageScanner.setConfig(0, Config.Y_DENSITY, 3);    
		
	    camera = getCameraInstance();
	    // onPause cleared the flag, so the focus loop runs again on the new camera.
	    previewing = true;
	    
	    autoFocusHandler = new Handler();
	    
	    // The two callback fields are passed here; both are field initializers, so they are set
	    // before any lifecycle method runs.
	    cameraPreview = new CameraPreview(this,camera,previewCb,autoFocusCB);
	    
	    scanMask = new BarcodeScanMask(this);
        
        // FrameLayout draws children in the order they are added, so the mask added second is
        // drawn over the preview.
        previewLayout.addView(cameraPreview);
        previewLayout.addView(scanMask);
        
	}
	
	 @Override
	 protected void onResume() {
	        super.onResume();
	        
	        // mOptionMenu stays null until onCreateOptionsMenu runs, which is why the same
	        // title/enable logic is repeated there.
	        if(MODE_SCAN_IMEI == 1 || MODE_SCAN_IMEI == 2 || MODE_SCAN_IMEI == 3)
	        {
	        	if(MODE_SCAN_IMEI == 2){
	        		if(mOptionMenu != null){
		    	        mOptionMenu.findItem(R.id.action_enter_barcode).setTitle("Cập nhật IMEI/SN");
		    		}
	        	}
	        }
	        else{
	        	if(mOptionMenu != null){
	    	        mOptionMenu.findItem(R.id.action_enter_barcode).setEnabled(false);
	    		}
	        }
	        

	        if(camera == null){
	        	initialization();
	        }
	        
	 }
	 
	
	 @Override
	 protected void onPause() {
		 super.onPause();
		 // The views are removed so that the next initialization can add fresh ones without
		 // stacking duplicates in the layout.
		 previewLayout.removeView(cameraPreview);
		 previewLayout.removeView(scanMask);
		 releaseCamera();		
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.barcode_scan, menu);
			
			this.mOptionMenu = menu;
			
			if(MODE_SCAN_IMEI == 1 || MODE_SCAN_IMEI == 2 || MODE_SCAN_IMEI == 3)
	        {
	        	if(MODE_SCAN_IMEI == 2){
	        		if(mOptionMenu != null){
		    	        mOptionMenu.findItem(R.id.action_enter_barcode).setTitle("Cập nhật IMEI/SN");
		    		}
	        	}
	        }
	        else{
	        	if(mOptionMenu != null){
	    	        mOptionMenu.findItem(R.id.action_enter_barcode).setEnabled(false);
	    		}
	        }
			
			return true;
		}
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
	  switch (item.getItemId()) {
	  case R.id.action_enter_barcode: {
	   // Dialog for entering the IMEI/SN by hand
	   AlertDialog.Builder alert = new AlertDialog.Builder(this);
	   final EditText input = new EditText(this);
	   alert.setTitle("Nhập IMEI/SN");
	   
	   
	   // Mode 2 replaces the title set just above; the Ok handler below also branches on the same
	   // three mode values.
	   if(MODE_SCAN_IMEI == 2){
    		alert.setTitle("Cập nhật IMEI/SN");
   		}

	   alert.setView(input);
	   alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    	String imei = input.getText().toString().trim();
	    	// For modes other than 1–3, Ok does nothing; the menu item is disabled for those modes
	    	// anyway.
	    	if(MODE_SCAN_IMEI == 1){
	    		handlerImeiToProductDetailActivity(imei);
	    		finish();
			}
			
			if(MODE_SCAN_IMEI == 2){
				handlerImeiToUpdateSO(imei);
				finish();
			}
			
			if(MODE_SCAN_IMEI == 3){
				handlerImeiToAddProductManualActivity(imei);
			}

	    }
	   });

	   alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	     // Canceled.
	     dialog.cancel();
	    }
	   });

	   alert.show();
	  }
	   return true;
	  default:
	   return super.onOptionsItemSelected(item);
	  }
	 }

	 
	 
	 /**
	  * Works with autoFocusCB as a loop: autoFocus, then onAutoFocus, then a one-second delay,
	  * then autoFocus again, until previewing is false.
	  */
	 private Runnable doAutoFocus = new Runnable() {
	      public void run() {
	              if (previewing)
	                    camera.autoFocus(autoFocusCB);
	      }
	 };
	 
	 
	
	public Camera getCameraInstance(){
	    Camera c = null;	 
	    try {
	        // This returns null when the camera can't be opened, and the user is told why.
	        c = Camera.open();
	    }
	    catch (Exception e){
	    	Toast.makeText(this, "Không mở được camera: " + e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	    return c;
	}
	
	
	//Release camera resource
	private void releaseCamera() {
	    if (camera != null) {
	    	// The flag is cleared before the camera is nulled, so a pending doAutoFocus sees false
	    	// and never reaches the released camera.
	    	previewing = false;
	        camera.setPreviewCallback(null);
	    	camera.release();
	        camera = null;
	    }
	}
	
	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
	    public void onPreviewFrame(byte[] data, Camera camera) {
	    	
	    	 Display display = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

	         // Rotations map to preview orientations: 0→90, 90→0, 180→270, 270→180 degrees. This
	         // runs on every frame.
	         switch (display.getRotation()) {

	         case Surface.ROTATION_0:
	        	 camera.setDisplayOrientation(90);

	             break;

	         case Surface.ROTATION_90:
	        	 camera.setDisplayOrientation(0);

	             break;

	         case Surface.ROTATION_180:

	        	 camera.setDisplayOrientation(270);
	             break;

	         case Surface.ROTATION_270:

	        	 camera.setDisplayOrientation(180);
	             break;
	    	 }

	    	Camera.Parameters parameters = camera.getParameters();
	        Camera.Size size = parameters.getPreviewSize(); 
	        
	        // Get display metrics
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        
	        // Screen size  
	        int width  = displaymetrics.widthPixels;
	        int height = displaymetrics.heightPixels;
	        
	        // Y800 is a single 8-bit luminance plane, so the scanner reads the leading
	        // width×height bytes of the preview buffer as a grey image.
	        Image barcode = new Image(size.width, size.height, "Y800");
	        barcode.setData(data);
	        
	        int barcodeScannerWidth = width;
	        int barcodeScannerHeight = 100;
	        
	        // Scan only a centered strip of the preview frame
	        if(width < height)
	        {	
	        	// Portrait case, judged from the screen size; the crop uses preview-frame
	        	// coordinates. Example: a 640×480 preview gives x=(640-100)/2=270, width 100, full
	        	// height 480.
	        	barcodeScannerWidth = 100;
		        barcodeScannerHeight = size.height;
		        barcode.setCrop(0 + (int)((size.width - barcodeScannerWidth)/2.f), 0, barcodeScannerWidth, barcodeScannerHeight);
	        }
	        else
	        {
	        	// Landscape case. Example: a 640×480 preview gives y=(480-140)/2=170, height 140,
	        	// full width 640.
	        	barcodeScannerHeight = 140;
	        	barcodeScannerWidth = size.width;
		        barcode.setCrop(0, 0 + (int)((size.height - barcodeScannerHeight)/2.f), barcodeScannerWidth, barcodeScannerHeight);
	        }
	        
	        
	        
	        
	        // scanImage returns the number of symbols found in the cropped area, so any nonzero
	        // value means a decode.
	        int result = imageScanner.scanImage(barcode);
	        
	        if (result != 0) {
		        beepSound.start();
		       
		        // Clearing the flag and the callback stops both the autofocus loop and further
		        // frames, so one decode is handled only once.
		        previewing = false;
		        camera.setPreviewCallback(null);
		        camera.stopPreview();
		        
	            SymbolSet syms = imageScanner.getResults();
	            
		        // When a frame holds several symbols, the last one iterated overwrites the fields
		        // and is the one used.
		        for (Symbol sym : syms) {
		            barcodeType = String.valueOf(sym.getType());
		            barcodeValue = sym.getData();
		        }
		        // An empty value leaves the preview stopped and the activity open, with no result
		        // set.
		        if(barcodeValue.compareTo("") != 0){
	    	        	if(MODE_SCAN_IMEI == 1){
							handlerImeiToProductDetailActivity(barcodeValue);
				        }
						else
						if(MODE_SCAN_IMEI == 2){
							handlerImeiToUpdateSO(barcodeValue);
						}
						else 
						if(MODE_SCAN_IMEI == 3){
							handlerImeiToAddProductManualActivity(barcodeValue);
						}
						else {
							// This is the default path for any mode other than 1, 2 and 3; request
							// code 6000 is passed with it.
							startProductDetailsActivity(barcodeValue);
							finish();
						}
	    	            
	            }
	        }
	        
	        // The native image is freed on every frame, whether or not anything was decoded.
	        barcode.destroy();
	    }
	};
	
	 
 
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
	    public void onAutoFocus(boolean success, Camera camera) {
	        // The next focus attempt is scheduled whether or not this one succeeded.
	        autoFocusHandler.postDelayed(doAutoFocus, 1000);
	    }
	};
	
	
	public void handlerImeiToAddProductManualActivity(String barcodeValue) {
		// The launching intent is reused as the result data. The "IMEI" extra carries the value,
		// and the result code tells the caller which mode produced it.
		Intent dataImei = getIntent();
        dataImei.putExtra("IMEI", barcodeValue);
        setResult(9001,dataImei);
        finish();
	}
	
	
	public void handlerImeiToProductDetailActivity(String barcodeValue) {
		Intent dataImei = getIntent();
        dataImei.putExtra("IMEI", barcodeValue);
        setResult(7001,dataImei);
        finish();
	}
	
	public void handlerImeiToUpdateSO(String barcodeValue) {
		Intent dataImei = getIntent();
        dataImei.putExtra("IMEI", barcodeValue);
        setResult(8001,dataImei);
        finish();
	}
	
	private void startProductDetailsActivity(String barcodeValue) {
		Intent intent = new Intent(this, ProductDetailsActivity.class);
		Bundle bundle = new Bundle();
		// The same scanned value is sent under both keys.
		bundle.putSerializable("SKU", barcodeValue);
		bundle.putSerializable("keyWord", barcodeValue);
		intent.putExtras(bundle);
		startActivityForResult(intent, 6000);
	}
	
	/**
	 * An overlay view that draws a label at (50,50) and a horizontal guide line across its
	 * vertical middle.
	 */
	public class BarcodeScanMask extends View
	{
		Paint paint;

		public BarcodeScanMask(Context context) {
			super(context);   
			this.paint = new Paint();
			// red, semi-transparent
			// set paint stroke
			paint.setColor(0XFFFF0000);
					
			paint.setStrokeWidth(4);
			// setAlpha runs after setColor and overrides its full alpha, leaving 80/255 (about
			// 31%) opacity.
			paint.setAlpha(80);
			
			float fontTextSize = 36;
			fontTextSize = getDPFromPixels(fontTextSize);
			paint.setTextSize(fontTextSize); 
	    }
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);	
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawText("Đang dò barcode", 50, 50, paint);
			
			paint.setStyle(Paint.Style.STROKE);
			// The line lies at half the view's height, e.g. y=600 for a 1200-pixel-tall view.
			canvas.drawLine(0, getHeight()/2.f, getWidth(), getHeight()/2.f, paint);
			
		}

		/**
		 * Scales by density bucket only: low density gives 36→27 and high density gives 36→54.
		 * Every other density, including medium and above high, returns the size unchanged.
		 */
		float getDPFromPixels(float fontPixel)
		{
			 // Get display metrics
	        DisplayMetrics displaymetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        
	        int dpi = displaymetrics.densityDpi;
	        float sizeDp = fontPixel;
	         
	        switch(dpi)
	        {
	        	case DisplayMetrics.DENSITY_LOW: // 120 dpi
	        		sizeDp = fontPixel*3.f/4.f;
	        		break;
	        	case DisplayMetrics.DENSITY_HIGH: // 240 dpi
	        		sizeDp = fontPixel*6.f/4.f;
	        		break;
	        	default:
	        			
	        }
	        
	        return sizeDp;
		}
	}
	 
}
