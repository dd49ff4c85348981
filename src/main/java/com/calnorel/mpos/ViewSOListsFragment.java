/*
 * Fragment that lists the signed-in employee's sales order headers and opens one order's lines on
 * a row tap. onCreateView wires the views and the tap handler, onResume loads headers for the
 * current user, getSOHeads fetches them on a worker thread and posts the result back through a
 * Handler, and showSOHeads binds them through ViewSOListAdapter. A tap loads that order's lines on
 * another thread and starts ViewSOActivity with header and lines packed in an SO. Both posted
 * runnables return early once getActivity() is null, and the refresh menu item reruns getSOHeads.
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
import com.calnorel.mpos.lib.Authentication;
import com.calnorel.mpos.lib.Common;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class ViewSOListsFragment extends Fragment {
	ListView soHeadersListView;
	ViewSOListAdapter soHeadersAdapter;
	TextView loadingDataTextView;
	TableRow tbRow;
	Menu mOptionMenu;
	String userCode = "";
	String lastDays = "10";
	ArrayList<SOHeader> soHeadersArray;
	ArrayList<SODetails> soDetailsArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would
		// never be called.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_view_so_lists, container, false);

		soHeadersListView = (ListView) view.findViewById(R.id.fragment_view_so_lists_listview);			
		loadingDataTextView = (TextView) view.findViewById(R.id.fragment_view_so_lists_tv_loading_data);
		tbRow = (TableRow) view.findViewById(R.id.fragment_view_so_lists_tbRow);
		// Header row and list stay hidden, leaving the loading text visible, until a load returns
		// at least one header.
		tbRow.setVisibility(View.GONE);
		soHeadersListView.setVisibility(View.GONE);
		soHeadersArray = new ArrayList<SOHeader>();
		soDetailsArray = new ArrayList<SODetails>();
		soHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// position indexes the list the adapter was built from, which a reload may have
				// replaced in soHeadersArray meanwhile.
				final SOHeader soHeaderCurrent = (SOHeader) parent.getItemAtPosition(position);
				if (soHeaderCurrent != null) {
					// Created on the UI thread during the click, so the runnable posted by the
					// worker thread runs on the main thread.
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// A fragment that was detached meanwhile opens nothing.
							if (getActivity() == null)
								return;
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
							// The lines are stored in the field that the posted runnable reads
							// when it builds the SO.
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

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs while the fragment is attached, so getActivity() is non-null here.
		if(Authentication.isAuthenticated(getActivity())){
			userCode = Authentication.getUserName(getActivity());			
			getSOHeads();
		}
	}
	
	public void getSOHeads(){
		if(Common.isNetWorkAvailable(getActivity()))
		{
			// Bound to the UI thread that calls getSOHeads, from onResume or the refresh item.
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// A fragment that was detached meanwhile has no list to fill.
					if (getActivity() == null)
						return;
					// Null and empty results both show the no-orders text; the list and header row
					// are only ever made visible here, never hidden again.
					if ((soHeadersArray != null)) {
						if(soHeadersArray.size()!= 0){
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
			// When offline, the message is set at once and no worker is started.
			loadingDataTextView.setText("Vui lòng kiểm tra kết nối mạng");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		mOptionMenu = menu;
		// No menu is inflated here; this only shows the refresh item already present in the menu
		// passed in.
		if(mOptionMenu != null) {mOptionMenu.findItem(R.id.action_refresh).setVisible(true);}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			getSOHeads();
			Log.d("ViewSOListsFragment","refresh");
			// Returning true marks the event as handled, so it is not offered further.
			return true;
		default:
			// False leaves any other item to other handlers.
			return false;
		}
	}

	public void showSOHeads(ArrayList<SOHeader> soHeaders) {
		if((soHeaders != null) && (soHeaders.size() != 0)){
			soHeadersAdapter = new ViewSOListAdapter(getActivity(), R.layout.view_so_list_item, soHeaders);
			// Set the adapter
			soHeadersListView.setAdapter(soHeadersAdapter);
			// The height figure is 100 per header, for example 7 headers give 700.
			UIHelper.setListViewHeightBasedOnChildren(soHeadersListView, soHeaders.size()*(100));
		}
	}

    public void showSODetails(SO so)
    {
        if (so != null)
        {
            Bundle extras = new Bundle();
            extras.putSerializable("so", so);
            Intent intent = new Intent(getActivity(), ViewSOActivity.class);
            intent.putExtras(extras);
            // Fragment.startActivity needs an attached fragment, which the getActivity() check in
            // the tap runnable ensures.
            startActivity(intent);
        }
    }
}
