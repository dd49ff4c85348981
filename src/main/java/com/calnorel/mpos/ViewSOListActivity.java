/*
 * Lists the signed-in employee's sales order headers for a recent day window and opens one order's
 * lines when its row is tapped. onResume reads the user code and calls getSOHeads, which fetches
 * headers on a worker thread and posts a Runnable back through a Handler to show them; showSOHeads
 * then binds them through ViewSOListAdapter. A row tap fetches that order's lines on another
 * thread and, if there are any, packs header and lines into an SO for ViewSOActivity. Headers and
 * lines sit in fields that worker threads overwrite and posted runnables then read.
 */
package com.calnorel.mpos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.SOHeader;
import com.calnorel.mpos.data.SORepository;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class ViewSOListActivity extends Activity {
	ListView soHeadersListView;
	ViewSOListAdapter soHeadersAdapter;
	TextView loadingDataTextView;
	TableRow tbRow;
	String userCode = "";
	/**
	 * Sent as a string with userCode to SORepository.getEmployeeSOHeaders; nothing here changes
	 * it.
	 */
	String lastDays = "10";
	ArrayList<SOHeader> soHeadersArray;
	/**
	 * Holds the lines of the most recently tapped order, overwritten by the worker thread before
	 * the UI runnable reads it.
	 */
	ArrayList<SODetails> soDetailsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_solist);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		soHeadersListView = (ListView) findViewById(R.id.activity_view_so_list_listview);
		loadingDataTextView = (TextView) findViewById(R.id.activity_view_solist_tv_loading_data);
		tbRow = (TableRow) findViewById(R.id.activity_view_solist_tbRow);
		// Header row and list stay hidden, leaving the loading text visible, until a load returns
		// at least one header.
		tbRow.setVisibility(View.GONE);
		soHeadersListView.setVisibility(View.GONE);
		soHeadersArray = new ArrayList<SOHeader>();
		soDetailsArray = new ArrayList<SODetails>();
		soHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The row's header comes from the list the adapter shows, which a reload may have
				// replaced in the field meanwhile.
				final SOHeader soHeaderCurrent = (SOHeader) parent.getItemAtPosition(position);
				if (soHeaderCurrent != null) {
					// The Handler is created on the UI thread inside the click, so the runnable
					// posted from the worker thread runs on the main thread, where views and
					// startActivity may be used.
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// goto ViewSOActivity
							SO so = new SO();
							so.setHeader(soHeaderCurrent);
							so.setDetails(soDetailsArray);
							showSODetails(so);
						}
					};

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							soDetailsArray = SORepository.getSOLines(String.valueOf(soHeaderCurrent.getDocEntry()));
							// A null or empty line list posts nothing, so the tap has no visible
							// effect.
							if ((soDetailsArray != null) && (soDetailsArray.size() != 0)) {
								handler.post(runnable);	
							}
						}
					});
					t.start();
				}
			}
		});
	}
	
    /**
     * The SO travels as a Serializable extra under the key "so"; a null SO opens nothing.
     */
    public void showSODetails(SO so)
    {
        if (so != null)
        {
            Bundle extras = new Bundle();
            extras.putSerializable("so", so);
            Intent intent = new Intent(this, ViewSOActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without an authenticated user nothing is loaded, so on first start the loading text
		// simply stays.
		if(Authentication.isAuthenticated(this)){
			userCode = Authentication.getUserName(this);			
			getSOHeads();
		}		
	}
	
	public void getSOHeads(){
		if(Common.isNetWorkAvailable(this))
		{
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Null and empty results both show the no-orders text; the list and header row
					// are only ever made visible here, never hidden again.
					if ((soHeadersArray != null)) {
						if(soHeadersArray.size() != 0){
							loadingDataTextView.setVisibility(View.GONE);
							soHeadersListView.setVisibility(View.VISIBLE);
							tbRow.setVisibility(View.VISIBLE);
							showSOHeads(soHeadersArray);
						}
						else
							loadingDataTextView.setText("Không có đơn hàng nào");
					} else {
						loadingDataTextView.setText("Không có đơn hàng nào");
					}
				}
			};

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the repository throws, the trace is printed and nothing is posted, so
						// the screen keeps its current state.
						soHeadersArray = SORepository.getEmployeeSOHeaders(userCode, lastDays);						
						handler.post(runnable);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		}
		else
		{
			// When offline, the message is set at once on the calling thread and no worker is
			// started.
			loadingDataTextView.setText("Vui lòng kiểm tra kết nối mạng");
		}
	}

	public void showSOHeads(ArrayList<SOHeader> soHeaders) {
		if((soHeaders != null) && (soHeaders.size() != 0)){
			soHeadersAdapter = new ViewSOListAdapter(this, R.layout.view_so_list_item, soHeaders);
			// Set the adapter
			soHeadersListView.setAdapter(soHeadersAdapter);
			// The height figure is 100 per header, for example 7 headers give 700.
			UIHelper.setListViewHeightBasedOnChildren(soHeadersListView, soHeaders.size()*(100));			
		}
	}
	
	public void startActivityDeleteSO() {
		Bundle extras = new Bundle();
		// Passes whatever list the last load stored, which is still the empty list from onCreate
		// if no load has finished yet.
		extras.putSerializable("soHeadersArray", soHeadersArray);
		Intent intent = new Intent(this, DeleteSOActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_solist, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			getSOHeads();
			break;
		case R.id.action_delete_so:
			startActivityDeleteSO();
			break;
		default:
			break;
		}
		// Handled items still fall through to super, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
}
