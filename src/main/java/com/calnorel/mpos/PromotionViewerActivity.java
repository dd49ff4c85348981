package com.calnorel.mpos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnorel.mpos.data.Promotion;
import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SORepository;
import com.calnorel.mpos2.R;

import java.io.IOException;
import java.util.ArrayList;

/* Tra cứu chương trình khuyến mại */
@SuppressLint("DefaultLocale")
public class PromotionViewerActivity extends Activity 
{
	// Khởi tạo các biến toàn cục
	WebView promotionWebView;
	/**
	 * Replaced by the background thread's result and read back on the UI thread after the handler
	 * post. Until then it is the empty list created in onCreate.
	 */
	ArrayList<Promotion> mPromotionArray;
	SO mSO;
	RadioGroup rg;
	/**
	 * Stays empty until the user checks a group button. While it is empty, OK closes the dialog
	 * without returning a result.
	 */
	String groupPromotion="";
	/**
	 * Entry i matches row i of the promotion list. It holds that row's button id, or 0 when the
	 * row shares its group with row i-1 and got no button.
	 */
	int [] idRadioButtonArray;
	ArrayList<Promotion> groupPromotionSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_promotion_viewer);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		/* Ánh xạ các element trong activity_promotion_viewer.xml tới các biến java */
		promotionWebView = (WebView) findViewById(R.id.activity_promotion_viewer_wv);
		
		/* Tạo một chuỗi các chương trình khuyến mại */
		mPromotionArray = new ArrayList<Promotion>();
		
		/* Tạo một đơn hàng SO và gán giá trị đơn hàng lấy được từ lớp toàn cục GlobalState gán cho mSO */
		mSO = new SO();
		GlobalState gs = (GlobalState) getApplicationContext();
		// The order shared through GlobalState replaces the fresh SO. A new order is requested
		// only when none exists yet.
		mSO = gs.getSO();
		
		/* Nếu mSO không có giá trị thì khởi tạo */
		if(mSO == null)
		{
			mSO=gs.newSO();
		}
		
		/* Nếu đơn hàng không có sản phẩm thì hiển thị dòng thông báo không có sản phẩm khuyến mại */
		if(mSO.getDetails().size() == 0)
		{
			String messageHTML = UIHelper.generateMessageHTML("ic_info.png", "Không có sản phẩm khuyến mại","#0C4CA3");
			UIHelper.showWebView(promotionWebView, messageHTML);
		}
		else 
		{
			/* Ngược lại, có sản phẩm thì cho phép tra cứu khuyến mại bằng cách gọi hàm getPromotion */
			getPromotion();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);	
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/* Hàm trợ giúp */
	public void getPromotion()
	{
		if(mSO != null)
		{
			/* Hiển thị dòng thông báo, đang nạp dữ liệu */
			String messageHTML = UIHelper.generateMessageHTML("ic_loader.gif",
					"\u0110ang n\u1ea1p d\u1eef li\u00eau...", "#0C4CA3");
			UIHelper.showWebView(promotionWebView, messageHTML);
			
			/* Tiến trình t chạy ngầm, lấy các chương trình khuyến mại theo mSO và gán vào mPromotionArray,
			 * sau đó post checkPromotionRunnable qua hanler để hiển thị các chương trình khuyến mại lên */
			
			final Handler hanler = new Handler();
			final Runnable checkPromotionRunnable = new Runnable() 
			{
				public void run() 
				{
					showPromotion(mPromotionArray);
				}
			};

			// The promotion lookup runs off the UI thread. The Handler was created here on the UI
			// thread, so the result is shown there.
			Thread t = new Thread(new Runnable() 
			{
				public void run() 
				{
					if(mSO!=null)
					{
						try 
						{
							
							/* Dựa vào mSO để lấy ra các chương trình khuyến mại */
							mPromotionArray = SORepository.checkPromotion(mSO);
							
						}
						catch (IllegalStateException e)
						{
							e.printStackTrace();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
						// Posted even after an exception, so the loading message is always
						// replaced. A failed lookup leaves the previous list, which is empty on
						// first load.
						hanler.post(checkPromotionRunnable);
					}
				}
			});
			t.start();
		
		}
	}
	
	
	public void showPromotion(ArrayList<Promotion> promotionArr)
	{
		// A null or empty result shows the same message as an order with no items.
		if(promotionArr == null || promotionArr.size() == 0)
		{
			String messageHTML = UIHelper.generateMessageHTML("ic_info.png", "Không có sản phẩm khuyến mại","#0C4CA3");
			UIHelper.showWebView(promotionWebView, messageHTML);
		}
		else
		{
			/* Hiển thị lên WebView String HTML đã cấu tạo sẵn */
			String html = UIHelper.generatePromotionProductsHTML(promotionArr);
			UIHelper.showWebView(promotionWebView, html);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.promotion_viewer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		switch (item.getItemId()) 
		{
			case R.id.action_add_promotion:
				// Opens the group chooser on whatever list the last lookup produced.
				addPromotion(mPromotionArray);
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("DefaultLocale")
	public void addPromotion(ArrayList<Promotion> promotionList)
	{
		if(promotionList != null)
		{
			idRadioButtonArray = new int[promotionList.size()];
			RadioButton rb = null;
			rg = new RadioGroup(PromotionViewerActivity.this);
			
			/* Kiểm tra xem người dùng check vào chương trình khuyến mại nào cập nhật lại groupPromotion
			 * */
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					/* Lấy ra chương trình khuyến mại mà người dùng check vào */
					if(mPromotionArray.size() > 0 && mPromotionArray.size() == idRadioButtonArray.length )
					{
						for(int i=0;i<idRadioButtonArray.length;i++)
						{
							if(idRadioButtonArray[i] == checkedId)
							{
								/* Cập nhật lại tên của nhóm được áp dụng */
								groupPromotion = mPromotionArray.get(i).getGroupPromotions();
								break;
							}
						}
					}
				}
			});
				
			// A button is added for row 0 and for each row whose group differs from the previous
			// row, compared trimmed and case-insensitive. Only consecutive rows collapse, so
			// groups A, a, B give buttons for rows 0 and 2. Each button's id is its row index.
			for(int i=0;i<promotionList.size();i++)	
			{
				rb = new RadioButton(this);
				
				if(i == 0)
				{
					rb.setId(i);
					rb.setText("Nhóm : "+ promotionList.get(i).getGroupPromotions());
					rg.addView(rb);
					/* Add id vào mảng idRadioButtonArray */	
					idRadioButtonArray[i] = rb.getId();
				}
				else if(promotionList.get(i).getGroupPromotions().trim().toLowerCase().compareTo(promotionList.get(i-1).getGroupPromotions().trim().toLowerCase()) != 0)
				{
					rb.setId(i);
					rb.setText("Nhóm : "+ promotionList.get(i).getGroupPromotions());
					rg.addView(rb);
					/* Add id vào mảng idRadioButtonArray */	
					idRadioButtonArray[i] = rb.getId();
				}
				else
				{
					idRadioButtonArray[i] = 0;
				}
				
			}
			
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			alert.setTitle("Chọn nhóm khuyến mại");
			
			alert.setView(rg);
			
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int whichButton)
				{
					
					/* Gọi lại Intent, truyền tham số data về hàm onActivityResult của activity gọi để xử lí */
				
					/* Lấy ra những CTKM được chọn */
					groupPromotionSelected = new ArrayList<Promotion>();
					if(mPromotionArray.size() > 0)
					{
						if(groupPromotion.compareTo("") == 0 )
						{
							return;
						}
						else 
						{
							/* Xét những CTKM nào trong mPromotionArray thõa groupPromotion đươc chọn thì add vào groupPromotionSelected*/
							for(int j =0;j<mPromotionArray.size();j++)
							{
								// The group match is exact and case-sensitive. isExist drops a
								// second promotion with the same promotion code.
								if(mPromotionArray.get(j).getGroupPromotions().compareTo(groupPromotion) == 0 && isExist(groupPromotionSelected,mPromotionArray.get(j)) == false)
								{
									groupPromotionSelected.add(mPromotionArray.get(j));
								}
							}
							
							/* Gửi data */
							final Intent data = getIntent();
							data.putExtra("Promotion", groupPromotionSelected);
							// The caller reads the selected promotions under the key "Promotion"
							// with result code 10001.
							setResult(10001, data);
							finish();
						}
					}
					
				}
			});
			
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton)
				  {
					  dialog.cancel();
				  }
				});
			
			alert.show();
		}
	}
	
	/**
	 * True when arr already holds a promotion with the same promotion code. It is false for a null
	 * or empty arr.
	 */
	public boolean isExist(ArrayList<Promotion> arr,Promotion promotion)
	{
		boolean result = false;
		if(arr == null || arr.size() == 0)
		{
			return result;
		}
		else 
		{
			for(int i=0;i<arr.size();i++)
			{
				if(promotion.getPromotionCode().compareTo(arr.get(i).getPromotionCode()) == 0)
				{
					result = true;
					return result;
				}
			}
		}
		
		return result;
	}

}
