/*
 * Lets the user write a timeline post with up to nine attached photos and sends it to the timeline
 * service. Photos come from the camera or the gallery through startActivityForResult, and each
 * result runs GeneratePreviewImageTask, which saves a thumbnail copy, adds its path to
 * filePathToUploads and shows a combined preview. On send, the paths are uploaded one at a time
 * through the shared iterator its. Each UploadPhotoCallback stores the returned id and starts the
 * next upload, and after the last one sendMsg posts the text with the collected ids. Without
 * photos the post is sent directly.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.interfaces.IPhotoUploader;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.YCPhoto;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class DoingFragment extends BaseFragment implements View.OnClickListener, IPhotoUploader {

	private View navBack;
	private TextView sendTextView;
	private TextView contentTitle;
	private EditText contentEditText;
	private ImageView pickImageView;

	private View view;
	/**
	 * File handed to the camera as its output; the preview task reads it back after the capture
	 * result arrives.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Path of the gallery image, set in onActivityResult just before the preview task reads it.
	 */
	private String filePath;
	/**
	 * Paths of the thumbnail copies to upload, in the order they were picked. The nine-photo limit
	 * is checked against this list.
	 */
	private ArrayList<String> filePathToUploads = new ArrayList<String>();
	/**
	 * Server ids of the uploaded photos, filled by UploadPhotoCallback and joined by getPhotoIds.
	 */
	private ArrayList<Long> ids = new ArrayList<Long>();

	private static final String TAG = "DoingFragment";

	/**
	 * Cursor over filePathToUploads for the current send; uploadPhoto and its callback use it to
	 * find the next file.
	 */
	private Iterator<String> its;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.doing_edit, container, false);
			contentTitle = (TextView) view.findViewById(R.id.title);
			contentTitle.setText(R.string.edit_timeline);
			sendTextView = (TextView) view.findViewById(R.id.send);
			sendTextView.setOnClickListener(this);
			navBack = view.findViewById(R.id.nav_back);
			navBack.setOnClickListener(this);

			contentEditText = (EditText) view.findViewById(R.id.body);

			pickImageView = (ImageView) view.findViewById(R.id.picker);
			pickImageView.setOnClickListener(this);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.nav_back:
			((ITalkToActivity) getActivity()).onNavBackClick();
			break;
		case R.id.send:
			// Text made only of whitespace counts as empty and blocks sending, even when photos
			// are attached.
			if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
				Toast.makeText(getActivity(), R.string.need_doing_content, Toast.LENGTH_SHORT).show();
			} else {
				if (filePathToUploads.size() == 0) {
					sendMsg();
				} else {
					// ids is cleared and a fresh iterator is taken on every send, so a retry after
					// a failed upload starts again from the first photo and does not mix in ids
					// from the earlier attempt.
					ids.clear();
					its = filePathToUploads.iterator();
					uploadPhoto();
				}
				((ITalkToActivity) getActivity()).showUpdateingDialog();
			}
			break;
		case R.id.picker:
			((ITalkToActivity) getActivity()).showImagePickerDialog(this, filePathToUploads.size() > 0 ? true : false);
			break;
		}
	}

	@Override
	public void confirmImagePicker(int flag) {
		// 拍照
		if (flag == 0) {
			// Capture and gallery picking both refuse with a toast once nine paths are held.
			if (filePathToUploads.size() == 9) {
				Toast.makeText(getActivity(), R.string.nine_most, Toast.LENGTH_SHORT).show();
			} else {
				getPicFromCapture();
			}
		} else if (flag == 1) {

			if (filePathToUploads.size() == 9) {
				Toast.makeText(getActivity(), R.string.nine_most, Toast.LENGTH_SHORT).show();
			} else {
				selectPictureFromAlbum();
			}
		} else {
			// Any flag other than 0 or 1 removes every attached photo and resets the preview
			// image.
			pickImageView.setImageResource(R.drawable.blank);
			filePathToUploads.clear();
		}
	}

	/**
	 * Runs off the main thread to decode the new image, keep a thumbnail copy and compose a
	 * preview of all chosen photos, with the loading dialog shown while it runs.
	 */
	private class GeneratePreviewImageTask extends AsyncTask<ArrayList<String>, Void, Drawable> {

		private int requestCode;

		public GeneratePreviewImageTask(int requestCode) {
			this.requestCode = requestCode;

		}

		@Override
		protected void onPreExecute() {
			((ITalkToActivity) getActivity()).showLoadingDialog();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			pickImageView.setImageDrawable(result);
			((ITalkToActivity) getActivity()).removeLoadingDialog();
		}

		@Override
		protected Drawable doInBackground(ArrayList<String>... pathToUploads) {
			Bitmap bitmap = null;
			// requestCode selects the source, either the camera's output file or the gallery path.
			// If the bitmap fails to decode, nothing is added, but the preview is still rebuilt
			// from the paths already held.
			if (requestCode == Constant.CAMERA_WITH_DATA_REQUEST) {
				bitmap = BitmapFactory.decodeFile(mCurrentPhotoFile.getAbsolutePath());
			} else if (requestCode == Constant.PICK_IMAGE_REQUEST) {

				bitmap = BitmapFactory.decodeFile(filePath);
			}
			if (bitmap != null) {
				// The decoded image is saved to a temporary thumbnail path, and that copy, not the
				// original, is what gets uploaded. The bitmap is recycled right afterwards to free
				// its memory.
				String filePathToUpload = Utils.saveImageToSDCardWithPath(bitmap, getActivity(), Utils.getThumbFileTempPath());
				bitmap.recycle();
				pathToUploads[0].add(filePathToUpload);
			}
			// pathToUploads[0] is filePathToUploads itself, passed in by onActivityResult, so the
			// preview is composed from every photo attached so far.
			return Utils.composeMutiChatIcon(pathToUploads[0], getActivity(), 100.0F);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onAcivityResult  requestCode : " + requestCode + " resultCode " + resultCode);

		// Cancelled or failed picks are ignored and leave the attached photos unchanged.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case Constant.CAMERA_WITH_DATA_REQUEST:

				new GeneratePreviewImageTask(requestCode).execute(filePathToUploads);
				break;

			case Constant.PICK_IMAGE_REQUEST:
				Uri selectedImage = data.getData();
				// The content Uri from the gallery is turned into a file path, because the preview
				// task decodes with BitmapFactory.decodeFile.
				filePath = Utils.getPathFromUri(selectedImage, getActivity());

				new GeneratePreviewImageTask(requestCode).execute(filePathToUploads);
				break;
			}
		}
	}

	private void uploadPhoto() {
		// Uploads only the next file; the chain continues from UploadPhotoCallback, so uploads run
		// one after another. The token and user id come from sharedPreferences, with an empty
		// string and 0 as defaults.
		if (its.hasNext()) {
			File photo = new File(its.next());
			TypedFile typedFile = new TypedFile("application/octet-stream", photo);
			YCQuery.getInstance()
					.getTimelineService()
					.uploadPhotos(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
							typedFile, new UploadPhotoCallback(this));
		}
	}

	private void selectPictureFromAlbum() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, Constant.PICK_IMAGE_REQUEST);
	}

	private void getPicFromCapture() {
		// The camera writes into external storage, so capture is refused with a toast when that
		// storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String filename = Utils.getPhotoFileName();
			File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "yesicity/images/");
			PHOTO_DIR.mkdirs();
			// Passing this file as EXTRA_OUTPUT makes the camera save the full image there, where
			// the preview task later decodes it.
			mCurrentPhotoFile = new File(PHOTO_DIR, filename);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Log.d(TAG, Uri.fromFile(mCurrentPhotoFile).toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, Constant.CAMERA_WITH_DATA_REQUEST);
		} else {
			Toast.makeText(getActivity(), R.string.sdcard_not_prepared, Toast.LENGTH_SHORT).show();
		}
	}

	private void doCropPhoto() {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, Constant.PHOTO_PICKED_WITH_DATA_REQUEST);
		} catch (Exception e) {

			Log.e(TAG, e.getMessage(), e);
			Toast.makeText(getActivity(), R.string.error_crop, Toast.LENGTH_SHORT).show();
		}
	}

	private void doCropPhoto(File file) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(file));
			startActivityForResult(intent, Constant.PHOTO_PICKED_WITH_DATA_REQUEST);
		} catch (Exception e) {

			Log.e(TAG, e.getMessage(), e);
			Toast.makeText(getActivity(), R.string.error_crop, Toast.LENGTH_SHORT).show();
		}
	}

	private Intent getCropImageIntent(Uri photoUri) {
		// Builds a crop request with a 1:1 aspect ratio, an output of 300 by 300, scaling allowed,
		// and the result returned in the intent data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		return intent;
	}

	private void sendMsg() {
		// Posts the trimmed text with the joined photo ids, which are null when no photo was
		// uploaded.
		YCQuery.getInstance()
				.getTimelineService()
				.newTimelineEvent(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0),
						contentEditText.getText().toString().trim(), getPhotoIds(), new SendMsgCallback(this));
	}

	private String getPhotoIds() {
		// Puts a comma after each id: for example, ids 12 and 15 give "12,15,". An empty list
		// gives null.
		if (ids.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (long id : ids) {
				sb.append(id + ",");
			}
			return sb.toString();
		}
		return null;
	}

	static class SendMsgCallback extends BaseCallback<Response> {
		private final WeakReference<DoingFragment> mFragment;

		public SendMsgCallback(DoingFragment fragment) {
			mFragment = new WeakReference<DoingFragment>(fragment);
		}

		/**
		 * The order matters: the timeline is refreshed, the update dialog shown at send time is
		 * removed, and then the screen is closed.
		 */
		@Override
		public void success(Response response) {
			DoingFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity()).onRefreshTimeline(fragment);
			((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			((ITalkToActivity) fragment.getActivity()).onNavBackClick();
		}

		@Override
		public void failure(RestError error) {
			DoingFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

	static class UploadPhotoCallback extends BaseCallback<YCPhoto> {
		private final WeakReference<DoingFragment> mFragment;

		public UploadPhotoCallback(DoingFragment fragment) {
			mFragment = new WeakReference<DoingFragment>(fragment);
		}

		@Override
		public void success(YCPhoto photo) {
			DoingFragment fragment = mFragment.get();
			if (fragment == null) {
				return;
			}
			// Each success records the photo id and then either uploads the next path or, after
			// the last one, posts the message. The post is therefore sent only once every upload
			// has succeeded.
			fragment.ids.add(photo.getId());
			if (fragment.its.hasNext()) {
				fragment.uploadPhoto();
			} else {
				fragment.sendMsg();
			}
		}

		@Override
		public void failure(RestError error) {
			// A failed upload ends the chain: no message is sent and the dialog is removed, while
			// the typed text and chosen photos stay in place for another try.
			DoingFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
			Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
}
