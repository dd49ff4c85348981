package com.calnorel.mpos;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.calnorel.mpos.data.ReportRepository;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class SaleTargetsActivity extends Activity 
{
	// Khởi tạo các biến toàn cục
	WebView saleTargetsWebView;
	String userCode;
	ArrayList<ReportRepository.ReportSaleTarget> saleTargetArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sale_targets);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		/*Gán giá trị web view*/
		saleTargetsWebView = (WebView) findViewById(R.id.activity_sale_targets_wv);
		
		/*Khởi tạo mảng saleTargetArray với kiểu dữ liệu ArrayList<ReportSaleTarget> */
		saleTargetArray = new ArrayList<ReportRepository.ReportSaleTarget>();
		
	}
	
	

	/**
	 * Targets are reloaded on every resume, so they refresh after returning to this screen. With
	 * no current shop, nothing is loaded.
	 */
	@Override
	protected void onResume() 
	{
		GlobalState gs = (GlobalState) getApplicationContext();
		/*Lấy cửa hàng hiện tại từ GlobalState*/
		ShopRepository.Shop mShop = gs.getShop();
		
		if( mShop != null)
		{
			/*Lấy mã cửa hàng rồi tải chỉ tiêu doanh số của cửa hàng */
			getSaleTargets(mShop.getShopCode());	
		}
		
		super.onResume();
	}



	public void getSaleTargets(final String shopCode)
	{
		/*Gán biến messageHTML nhận tên hình "ic_loader.gif" và tên tin nhắn "Đang tải dữ liệu..."+ màu (#0C4CA3)
		 *Hàm generateMessageHTML ở lớp UIHelper*/
		String messageHTML = UIHelper.generateMessageHTML("ic_loader.gif", "Đang tải dữ liệu...","#0C4CA3");
		/*Gọi hàm showWebView ở lớp UIHelper để hiển thị messageHTML ở trên*/
		UIHelper.showWebView(saleTargetsWebView, messageHTML);
		
		/*Tạo handler để cập nhật giao diện*/
		final Handler handler =  new Handler();
		/*Hiển thị saleTargetArray nếu đã có dữ liệu*/
		final Runnable runnable = new Runnable()
		{
			public void run() 
			{
				// A null array is skipped, which leaves the loading message on screen.
				if(saleTargetArray != null)
				{
					showSaleTargets(saleTargetArray);
				}
			}
		};
		
		/*Tiến trình t chạy ngầm để tải chỉ tiêu doanh số*/
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try 
				{
					// With a null shop code the fetch is skipped but the post still happens. The
					// previous array, empty at first, is rendered.
					if(shopCode != null)
					{
						/*Gán biến saleTargetArray với hàm getSaleTarget ở lớp ReportRepository*/
						saleTargetArray = ReportRepository.getSaleTarget(shopCode);
					}
					/*Gọi lại handler ở TRÊN*/
					handler.post(runnable);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		t.start();

	}
	
	/*Tạo hàm showSaleTargets */
	public void showSaleTargets(ArrayList<ReportRepository.ReportSaleTarget> saleTargetArray)
	{
		/*Sau khi đã có saletargetArray ở trên thì lấy giá trị đó ra generateSaleTargetsHTML(this, saleTargetArray) và lưu ở saleTargetsHTML*/
		String saleTargetsHTML = UIHelper.generateSaleTargetsHTML(this, saleTargetArray);
		/*Sau đó dùng lại hàm showWebView lần nữa để hiển thị giá trị saleTargetsHTML vào saleTargetsWebView*/
		UIHelper.showWebView(saleTargetsWebView, saleTargetsHTML);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.sale_targets, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				finish();
				break;
	
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}

}
