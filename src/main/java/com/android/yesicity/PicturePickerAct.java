/*
 * Shows local images in a selectable grid as they are produced. onCreate attaches a new
 * PickerGVAdapter to the grid, starts LocalImageViewFactory with this activity as its listener,
 * and shows a spinner. Each onDataChanged call hands the new image view to the adapter and hides
 * the spinner. The button reports how many files the factory currently has selected.
 */
package com.android.yesicity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.yesicity.adapter.PickerGVAdapter;
import com.android.yesicity.helper.LocalImageViewFactory;
import com.android.yesicity.interfaces.DataChangedListener;
import com.android.yesicity.widget.LocalCheckBoxImageView;

import java.io.File;
import java.util.ArrayList;

public class PicturePickerAct extends Activity implements DataChangedListener {

	private GridView mgv;
	private PickerGVAdapter madapter;
	private Button bt;
	private LocalImageViewFactory factory;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_picker);
		mgv = (GridView) findViewById(R.id.gv);
		bt = (Button) findViewById(R.id.bt);
		pb = (ProgressBar) findViewById(R.id.progress);
		madapter = new PickerGVAdapter();
		mgv.setAdapter(madapter);
		factory = new LocalImageViewFactory(this, this);
		factory.beginProduction();
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<File> files = factory.getSelectedFiles();
				Toast.makeText(getBaseContext(), "count" + files.size(),
						Toast.LENGTH_LONG).show();
			}
		});
		pb.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataChanged(final LocalCheckBoxImageView iv) {

		// The adapter and spinner are changed only inside runOnUiThread, so this listener can be
		// called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				madapter.updateData(iv);
				madapter.notifyDataSetChanged();
				pb.setVisibility(View.INVISIBLE);
			}
		});
	}
}
