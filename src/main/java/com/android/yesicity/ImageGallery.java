/*
 * Takes a serializable list of image strings and hands it to a GalleryAdapter. It starts at the
 * position given in the intent and keeps an "n/total" counter in step with the selected item.
 */
package com.android.yesicity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.yesicity.adapter.GalleryAdapter;
import com.android.yesicity.model.StringListMode;

/**
 * Pages through the photo URLs given as "images_list", starting at "images_position".
 */
public class ImageGallery extends Activity implements AdapterView.OnItemSelectedListener {
	private GalleryAdapter adapter;
	private TextView progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.images_gallery);
		StringListMode slm = (StringListMode) getIntent().getSerializableExtra("images_list");
		// With no list or an empty one the screen closes at once. The return stops the code below
		// from touching views and an adapter that are never set up.
		if (slm == null || slm.getLists() == null || slm.getLists().isEmpty()) {
			finish();
			return;
		}
		progress = (TextView) findViewById(R.id.item_detail_tvprogress);
		adapter = new GalleryAdapter(this);
		adapter.addAll(slm.getLists());
		Gallery gallery = (Gallery) findViewById(R.id.item_detail_gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		int position = getIntent().getIntExtra("images_position", 0);
		gallery.setSelection(position);
		// The first selection callback is not guaranteed to arrive synchronously, so the counter
		// is filled here from the position the Gallery actually selected.
		onItemSelected(gallery, null, gallery.getSelectedItemPosition(), 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions are zero-based. Selecting index 2 of 5 images shows "3/5".
		progress.setText((position + 1) + "/" + adapter.getCount());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
