/*
 * Lets the user write a message to the user whose id arrives in the fragment arguments, with up to
 * nine optional photos. A photo is taken with the camera or picked from the gallery, then passed
 * through the system crop activity. The cropped bitmap is saved to a file, its path is appended to
 * filePathToUploads, and a combined preview is drawn. On send, the text message is posted first.
 * The queued files are then uploaded one at a time through uploadIterator, and each upload's
 * callback sends a photo message and starts the next upload. The hosting activity must implement
 * ITalkToActivity, which shows the dialogs and the picker and handles navigation.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MsgEditFragment extends BaseFragment implements View.OnClickListener, IPhotoUploader {
	/**
	 * Cached across onCreateView calls, so the same hierarchy and any typed text survive when the
	 * fragment is shown again.
	 */
	private View view;
	
	private TextView navBackTextView;
	private EditText subjectEditText;
	private EditText contentEditText;
	private ImageView pickImageView;
	private TextView sendTextView;
	
	/**
	 * Local paths of the cropped thumbnails, in pick order; confirmImagePicker caps it at nine and
	 * its default case empties it.
	 */
	private ArrayList<String> filePathToUploads = new ArrayList<String>();
	/**
	 * Cursor over filePathToUploads shared by uploadPhoto and UploadPhotoCallback; a fresh one is
	 * made on each send.
	 */
	private Iterator<String> uploadIterator;
	private ArrayList<Long> ids = new ArrayList<Long>();
	/**
	 * Recipient id from the arguments; the sender's id is read from shared preferences instead.
	 */
	private int userId;
	/**
	 * Target file for the camera, set by getPicFromCapture and read again by doCropPhoto() when
	 * the capture result arrives.
	 */
	private File mCurrentPhotoFile;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle; a missing "user_id" key yields 0.
		userId = getArguments().getInt("user_id");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			view = inflater.inflate(R.layout.msg_edit, container, false);
			
			subjectEditText = (EditText)view.findViewById(R.id.subject);
			contentEditText = (EditText)view.findViewById(R.id.body);
			
			sendTextView = (TextView)view.findViewById(R.id.send);
			sendTextView.setOnClickListener(this);
			
			navBackTextView = (TextView)view.findViewById(R.id.nav_back_text);
			navBackTextView.setOnClickListener(this);
			
			pickImageView = (ImageView)view.findViewById(R.id.picker);
			pickImageView.setOnClickListener(this);
			
		}else{
			// A view that still has a parent cannot be added again, so the cached view is detached
			// before it is returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		return view;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored and leave the queue unchanged.
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
				// The camera wrote its image to mCurrentPhotoFile through EXTRA_OUTPUT, so that
				// file is the one cropped.
				case Constant.CAMERA_WITH_DATA_REQUEST:
					doCropPhoto();
					break;
				// Both crop methods request this code, so the cropped bitmap arrives here in the
				// "data" extra; the task appends its saved path to the list passed in.
				case Constant.PHOTO_PICKED_WITH_DATA_REQUEST:
					new GeneratePreviewImageTask(data).execute(filePathToUploads);
					break;
				// The gallery returns a content Uri, which is resolved to a file path before
				// cropping.
				case Constant.PICK_IMAGE_REQUEST:
					Uri selectedImage = data.getData();
					String filePath = Utils.getPathFromUri(selectedImage, getActivity());
					doCropPhoto(new File(filePath));
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.nav_back_text:
				((ITalkToActivity)getActivity()).onNavBackClick();
				break;
			case R.id.picker:
				((ITalkToActivity)getActivity()).showImagePickerDialog(this, filePathToUploads.size()>0);
				break;
			case R.id.send:
				// Subject and body must both be non-blank after trimming; otherwise a toast is
				// shown and nothing is sent.
				if(TextUtils.isEmpty(subjectEditText.getText().toString().trim())){
					Toast.makeText(getActivity(), R.string.need_title, Toast.LENGTH_SHORT).show();
					break;
				}
				if(TextUtils.isEmpty(contentEditText.getText().toString().trim())){
					Toast.makeText(getActivity(), R.string.need_msg_content, Toast.LENGTH_SHORT).show();
					break;
				}
				// The text goes out as one message. With photos, each photo is then sent from
				// UploadPhotoCallback after its upload.
				if(filePathToUploads.size()==0){
					sendMsg(null);
				}else{
					sendMsg(null);
					ids.clear();
					// Only the first upload starts here; UploadPhotoCallback chains the rest.
					uploadIterator = filePathToUploads.iterator();
					uploadPhoto();
				}
				((ITalkToActivity) getActivity()).showUpdateingDialog();
				break;
		}
	}
	
	private void doCropPhoto() {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, Constant.PHOTO_PICKED_WITH_DATA_REQUEST);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.error_crop,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doCropPhoto(File file) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(file));
			startActivityForResult(intent, Constant.PHOTO_PICKED_WITH_DATA_REQUEST);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.error_crop,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Requests a square crop scaled to 300 by 300, with return-data set so the bitmap comes back
	 * inside the result Intent rather than as a file.
	 */
	private Intent getCropImageIntent(Uri photoUri) {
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
	
	/**
	 * Sender token and id come from shared preferences, and the recipient is userId; a null or
	 * empty photo_url sends the typed body as text.
	 */
	private void sendMsg(String photo_url){
		Map<String,String> queryParams = new HashMap<String,String>();
		queryParams.put("access_token", sharedPreferences.getString("access_token", ""));
		queryParams.put("user_id", String.valueOf(sharedPreferences.getInt("user_id", 0)));
		queryParams.put("to_user_id", String.valueOf(userId));
		queryParams.put("subject", subjectEditText.getText().toString().trim());
		if(!TextUtils.isEmpty(photo_url)){
			// the text body goes out as its own message, the photo as an <img> body
			queryParams.put("body", "<img src=\""+photo_url+"\">");
		}else{
			queryParams.put("body", contentEditText.getText().toString().trim());
		}
		
		// The result is handled by SendMsgCallback.
		YCQuery.getInstance().getMessageService().sendMessageAsync(queryParams, new SendMsgCallback(this));
	}
	
	static class SendMsgCallback extends BaseCallback<Response>{
		/**
		 * Held weakly so a pending request does not keep the fragment alive.
		 */
		private final WeakReference<MsgEditFragment> mFragment;
		public SendMsgCallback(MsgEditFragment fragment){
			mFragment = new WeakReference<MsgEditFragment>(fragment);
		}
		@Override
		public void success(Response result) {
			// When photos are queued, closing and navigating back are left to UploadPhotoCallback
			// after the last upload.
			if(mFragment.get().filePathToUploads.size()==0){
				((ITalkToActivity) mFragment.get().getActivity()).removeUpdateDialog();
				((ITalkToActivity) mFragment.get().getActivity()).onRefreshMsgList(mFragment.get());
				((ITalkToActivity) mFragment.get().getActivity()).onNavBackClick();
			}
		}
		@Override
		public void failure(RestError error) {
			((ITalkToActivity) mFragment.get().getActivity()).removeUpdateDialog();
			Toast.makeText(mFragment.get().getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Needs mounted external storage; the image directory is created if missing, and a new file
	 * name is taken from Utils on each capture.
	 */
	private void getPicFromCapture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filename = Utils.getPhotoFileName();
			File PHOTO_DIR = new File (Environment.getExternalStorageDirectory(), "yesicity/images/");
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, filename);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			uri.toString();
			// With EXTRA_OUTPUT set, the camera writes the full image to the file, so the capture
			// result's Intent is not read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, Constant.CAMERA_WITH_DATA_REQUEST);

		} else {
			Toast.makeText(getActivity(), R.string.sdcard_not_prepared,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void selectPictureFromAlbum() {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(i, Constant.PICK_IMAGE_REQUEST);
	}
	
	/**
	 * doInBackground saves the bitmap and composes the preview off the UI thread, while
	 * onPreExecute and onPostExecute show and hide the loading dialog on it.
	 */
	private class GeneratePreviewImageTask extends AsyncTask<ArrayList<String>,Void,Drawable>{
		private Intent data;
		public GeneratePreviewImageTask(Intent data){
			this.data = data;
		}
		
		@Override
		protected void onPreExecute(){
			((ITalkToActivity) getActivity()).showLoadingDialog();
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			pickImageView.setImageDrawable(result);
			((ITalkToActivity) getActivity()).removeLoadingDialog();
		}
		
		@Override
		protected Drawable doInBackground(ArrayList<String>... params) {
			Bitmap bitmap = (Bitmap)data.getExtras().get("data");
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			String filePathToUpload = Utils.saveImageToSDCardWithPath(bitmap, getActivity(), Utils.getThumbFileTempPath());
			// Only the saved file path is kept, so the bitmap's memory is freed right after
			// saving.
			bitmap.recycle();
			params[0].add(filePathToUpload);
			return Utils.composeMutiChatIcon(params[0], getActivity(), 100);
		}
		
	}
	
	/**
	 * Uploads only the next queued file and does nothing once the iterator is exhausted, so
	 * uploads run one after another, never in parallel.
	 */
	private void uploadPhoto(){
		if(uploadIterator.hasNext()){
			File theFile = new File(uploadIterator.next());
			TypedFile toUploadFile = new TypedFile("application/octet-stream", theFile);
			YCQuery.getInstance().getTimelineService().uploadPhotos(sharedPreferences.getString("access_token", ""), sharedPreferences.getInt("user_id", 0), toUploadFile, new UploadPhotoCallback(this));
		}
	}
	
	static class UploadPhotoCallback extends BaseCallback<YCPhoto> {
		private final WeakReference<MsgEditFragment> mFragment;

		public UploadPhotoCallback(MsgEditFragment fragment){
			mFragment = new WeakReference<MsgEditFragment>(fragment);
		}

		@Override
		public void success(YCPhoto photo) {
			// Each photo goes out as its own message that carries the URL returned by the server.
			mFragment.get().sendMsg(photo.getUrl());
			
			// Example: with three queued paths this runs three times; the first two runs start the
			// next upload, and the third refreshes the list and navigates back.
			if(mFragment.get().uploadIterator.hasNext()){
				mFragment.get().uploadPhoto();
			}else{
				((ITalkToActivity) mFragment.get().getActivity()).removeUpdateDialog();
				((ITalkToActivity) mFragment.get().getActivity()).onRefreshMsgList(mFragment.get());
				((ITalkToActivity) mFragment.get().getActivity()).onNavBackClick();
			}
		}

		@Override
		public void failure(RestError error) {
			((ITalkToActivity) mFragment.get().getActivity()).removeUpdateDialog();
			Toast.makeText(mFragment.get().getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void confirmImagePicker(int type) {
		switch(type){
		case 0:
			if(filePathToUploads.size()==9){
				Toast.makeText(getActivity(), R.string.nine_most, Toast.LENGTH_SHORT).show();
			}else{
				getPicFromCapture();
			}
			break;
		case 1:
			if(filePathToUploads.size()==9){
				Toast.makeText(getActivity(), R.string.nine_most, Toast.LENGTH_SHORT).show();
			}else{
				selectPictureFromAlbum();
			}
			break;
		default:
			pickImageView.setImageResource(R.drawable.blank);
			filePathToUploads.clear();
			break;
		}
	}
	
}
