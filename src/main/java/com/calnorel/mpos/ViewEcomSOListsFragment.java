/*
 * Lists e-commerce sales order headers for the signed-in user and shop, and opens ViewSOActivity
 * for the order the user taps. Headers load on every resume and on the refresh action. A worker
 * thread fetches them into soHeadersArray, then a runnable posted to the main thread switches from
 * the loading text to the list. A tap fetches that order's details by its SoPOS on another thread
 * and, when any exist, wraps header and details in an SO passed to ViewSOActivity. soHeadersArray
 * and soDetailsArray are written on worker threads and read in the posted runnables.
 */
package com.calnorel.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.calnorel.mpos.data.SO;
import com.calnorel.mpos.data.SODetails;
import com.calnorel.mpos.data.SOHeader;
import com.calnorel.mpos.data.SORepository;
import com.calnorel.mpos.data.ShopRepository;
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class ViewEcomSOListsFragment extends Fragment{
	ListView soHeadersListView;
	TextView loadingDataTextView;
	ArrayList<SOHeader> soHeadersArray;
	ArrayList<SODetails> soDetailsArray;
	ViewSOListAdapter soHeadersAdapter;
	String userCode = "";
	/**
	 * Stays empty, or keeps its last value, when GlobalState has no shop.
	 */
	String shopCode = "";
	TableRow tbRow;
	Menu mOptionMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_view_ecom_so_lists, container, false);

		soHeadersListView = (ListView) view.findViewById(R.id.fragment_view_ecom_so_lists_listview);
		loadingDataTextView = (TextView) view.findViewById(R.id.fragment_view_ecom_so_lists_tv_loading_data);
		tbRow = (TableRow) view.findViewById(R.id.fragment_view_ecom_so_lists_tbRow);

		// List and header row stay hidden until a non-empty result arrives.
		tbRow.setVisibility(View.GONE);
		soHeadersListView.setVisibility(View.GONE);
		soHeadersArray = new ArrayList<SOHeader>();
	    soDetailsArray = new ArrayList<SODetails>();
	    
        soHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list given to the adapter in showSOHeads, which a reload may
				// have replaced in soHeadersArray meanwhile.
				final SOHeader soHeaderCurrent = (SOHeader) parent.getItemAtPosition(position);
				if (soHeaderCurrent != null) {
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable(){
						@Override
						public void run() {
							SO so = new SO();
							so.setHeader(soHeaderCurrent);
							// Reads the field at run time, which holds the details just fetched
							// for this header.
							so.setDetails(soDetailsArray);
							
							showSODetails(so);
						}
					};
					
					final Thread t = new Thread(new Runnable(){
						@Override
						public void run() {
							soDetailsArray = SORepository.getEcomSODetail(String.valueOf(soHeaderCurrent.getSoPOS()));
							
							// Null or empty details mean nothing opens and no message is shown.
							if(soDetailsArray != null && soDetailsArray.size() != 0){
							    handler.post(runnable);
							}
					    }
					});
					    
					t.start();
				}
			}
        	
        });

        return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Unauthenticated users get no load, and the loading text stays as it is.
		if(Authentication.isAuthenticated(getActivity()))
		{
			// Fetched again on each resume, so a change of user or shop shows on return.
			userCode   = Authentication.getUserName(getActivity());
			GlobalState gs = (GlobalState)getActivity().getApplicationContext();
			ShopRepository.Shop shop = gs.getShop();
			if(shop != null){
				shopCode   = shop.getShopCode();
			}

			getSOHeads();
		}
	}
	
	public void getSOHeads()
	{
		if(Common.isNetWorkAvailable(getActivity()))
		{
			final Handler handler = new Handler();

			final Runnable runnable = new Runnable(){
				@Override
				public void run() {
					// A null or empty result only changes the text, so list visibility stays as it
					// was.
					if(soHeadersArray != null)
					{
						if(soHeadersArray.size() != 0)
						{
							loadingDataTextView.setVisibility(View.GONE);
							soHeadersListView.setVisibility(View.VISIBLE);
							tbRow.setVisibility(View.VISIBLE);
							
							showSOHeads(soHeadersArray);
						}
						else
						{
							loadingDataTextView.setText("Không có đơn hàng nào");
						}
					}
					else
					{
						loadingDataTextView.setText("Không có đơn hàng nào");
					}
				}
			};

			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						soHeadersArray = SORepository.getEcomSOHeader(userCode, shopCode);
						handler.post(runnable);
					}
					catch (Exception e) {
						// Nothing is posted on failure, so the previous screen state remains.
						e.printStackTrace();
					}
				}
			});

			t.start();
		}
		else
		{
			loadingDataTextView.setText("Vui lòng kiểm tra kết nối mạng");
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mOptionMenu = menu;
		if (mOptionMenu != null) {
			// Shows the refresh action, which reloads the headers through onOptionsItemSelected.
			mOptionMenu.findItem(R.id.action_refresh).setVisible(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case R.id.action_refresh:
			getSOHeads();
			result = true;
			Log.d("ViewSOListsFragment","refresh");
			break;

		default:
			break;
		}
		
		// Returns false for other items so the host can handle them.
		return result;
	}

	public void showSOHeads(ArrayList<SOHeader> soHeaders)
	{
		if (soHeaders != null) {
			if (soHeaders.size() != 0) {
				soHeadersAdapter = new ViewSOListAdapter(getActivity(),R.layout.view_so_list_item, soHeaders);
				soHeadersListView.setAdapter(soHeadersAdapter);
				// Passes 100 per row, e.g. 5 headers give 500.
				UIHelper.setListViewHeightBasedOnChildren(soHeadersListView,soHeaders.size()*100);
			}
		}
	}
	
	public void showSODetails(SO so)
	{
		if(so != null){
			Bundle bundle = new Bundle();
			// SO travels serialized under the key "so".
			bundle.putSerializable("so", so);
			
			Intent intent = new Intent(getActivity(), ViewSOActivity.class);
			intent.putExtras(bundle);
			
			startActivity(intent);
		}
	}
}
