/*
 * Fragment that renders a status string in a WebView through UIHelper.showWebView. The status is
 * stored both in a field and in the fragment arguments, and onCreate reads it back from the
 * arguments. setStatus redraws at once only after onCreateView has found the WebView; before that,
 * the text is shown when the view is created.
 */
package com.calnorel.mpos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calnorel.mpos2.R;

public class LoadingStatusFragment extends Fragment {

	private String status;

	public LoadingStatusFragment(String _s) {
		setStatus(_s);
		Bundle arguments = new Bundle();
		arguments.putString("status", _s);
		setArguments(arguments);
	}

	/**
	 * The framework recreates the fragment through this constructor and hands the arguments
	 * back; onCreate takes the status from them.
	 */
	public LoadingStatusFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = getArguments().getString("status");
	}

	WebView statusWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_loading_status, container, false);
		statusWebView = (WebView) rootView.findViewById(R.id.fragment_loading_status_wv_status);
		showStatus();
		return rootView;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String value) {
		this.status = value;
		showStatus();
	}

	/**
	 * Does nothing before onCreateView has run, since the WebView is still null then.
	 */
	public void showStatus() {
		if (statusWebView != null) {
			UIHelper.showWebView(statusWebView, status);
		}
	}
}
