/*
 * Lists sales order headers passed in through the intent extra "soHeadersArray" and lets the user
 * tick orders for deletion. DeleteSOAdapter draws each row and keeps the DocEntry of every ticked
 * order. The activity rebuilds that adapter whenever the select-all box changes and on each
 * resume, so each new adapter starts with an empty tick list. The delete menu action reads the
 * adapter's list to confirm how many orders are picked.
 */
package com.calnorel.mpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.calnorel.mpos.data.SOHeader;
import com.calnorel.mpos2.R;

import java.util.ArrayList;

public class DeleteSOActivity extends Activity {

	ListView soListView;
	CheckBox deleteCheckBox;
	/**
	 * Null when the activity was started without extras or without that key; both list-building
	 * paths check for this.
	 */
	ArrayList<SOHeader> soHeadersArray;
	DeleteSOAdapter deleteSOAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_so);
		soListView = (ListView) findViewById(R.id.activity_delete_so_listview);
		deleteCheckBox = (CheckBox) findViewById(R.id.activity_delete_so_chk_delete);
		deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without a list (no extras, or none was fetched) there is nothing to tick.
				if (soHeadersArray != null)
					showSOList(isChecked);
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			soHeadersArray = (ArrayList<SOHeader>) bundle.getSerializable("soHeadersArray");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guard is needed because showSOList calls soHeadersArray.size(). Each resume also
		// rebuilds the adapter as the select-all box stands, which drops any single ticks.
		if (soHeadersArray != null && soHeadersArray.size() != 0) {
			showSOList(deleteCheckBox.isChecked());
		}
	}

	/**
	 * Makes a new adapter each time, so the tick list of the old one is discarded; with checkAll
	 * true the rows tick themselves as they are drawn. The list view is then sized to fit all
	 * rows.
	 */
	public void showSOList(Boolean checkAll) {
		deleteSOAdapter = new DeleteSOAdapter(this, R.layout.delete_so_list_item, soHeadersArray, checkAll);
		soListView.setAdapter(deleteSOAdapter);
		UIHelper.setListViewHeightBasedOnChildren(soListView, soHeadersArray.size());
	}
	
	public void deleteSOList(){
		// A null adapter means no list was ever shown, which is treated the same as nothing
		// ticked.
		if (deleteSOAdapter == null || deleteSOAdapter.getItemDeleteList().size() == 0) {
			Toast.makeText(this, "Vui lòng chọn đơn hàng để xóa", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Xóa danh sách đơn hàng");
			dialog.setMessage("Bạn chắc chắn muốn xóa " + String.valueOf(deleteSOAdapter.getItemDeleteList().size()) + " đơn hàng");
			dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(DeleteSOActivity.this, "Chức năng XÓA ĐƠN HÀNG đang xây dựng !", Toast.LENGTH_SHORT).show();
				}
			});
			dialog.create();
			dialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_so, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the delete action is handled here; every item still goes on to the default
		// handling.
		if (item.getItemId() == R.id.action_delete_so) {
			deleteSOList();
		}
		return super.onOptionsItemSelected(item);
	}
}
