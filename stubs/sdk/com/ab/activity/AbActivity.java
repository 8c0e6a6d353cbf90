// Stand-in for AndBase's AbActivity: a title bar over the content, toasts, a progress dialog and the "app_share" preferences.
package com.ab.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class AbActivity extends FragmentActivity {
	public SharedPreferences abSharedPreferences;
	private View titleBar;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		abSharedPreferences = getSharedPreferences("app_share", MODE_PRIVATE);
	}

	public View getTitleBar() {
		if (titleBar == null) {
			// The title bar here is an empty LinearLayout with no title text or buttons, unlike
			// AndBase's AbTitleBar.
			titleBar = new LinearLayout(this);
		}
		return titleBar;
	}

	public void setAbContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(getTitleBar());
		getLayoutInflater().inflate(layoutResID, root);
		setContentView(root);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void removeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
