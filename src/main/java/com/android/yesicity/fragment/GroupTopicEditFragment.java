/*
 * Lets a user write a new topic with a title, a body and an optional photo for the group passed in
 * the "group" argument, then posts it through the group service. A photo comes from the camera or
 * the album and is always sent through the system crop activity for a 300x300 square. The cropped
 * image is saved to a thumbnail file, its path is kept in filePathToUpload, and it is previewed in
 * the picker view. On send with a path set, the photo is uploaded first, and UploadPhotoCallback
 * stores the returned id in photoId before calling sendMsg; without a path, sendMsg runs at once.
 * The host activity must implement ITalkToActivity, which shows and removes the progress dialog
 * and handles back navigation.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.android.yesicity.model.Group;
import com.android.yesicity.model.YCPhoto;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class GroupTopicEditFragment extends BaseFragment implements View.OnClickListener,IPhotoUploader{
	private TextView sendTextView;
	private TextView navBackTextView;
	private EditText titleEditText;
	private EditText contentEditText;
	private ImageView pickImageView;
	private View view;
	private Group group;
	/**
	 * Path of the cropped image saved on storage. Null or empty means no photo is attached, and
	 * both the send branch and the picker dialog check this.
	 */
	private String filePathToUpload;
	/**
	 * Bitmap currently shown in pickImageView. It is kept so it can be recycled when a new crop
	 * replaces it or the photo is removed.
	 */
	private Bitmap imagePreviewBitmap;

	private static final String TAG = "DoingFragment";
	/**
	 * Id returned by the photo upload. 0 means no photo, and sendMsg then puts null for photo_ids.
	 */
	private long photoId = 0;
	/**
	 * Target file for the camera capture. It is set before the camera is launched and read again
	 * by doCropPhoto() when the camera result arrives.
	 */
	private File mCurrentPhotoFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "group" argument is required, because sendMsg posts the topic to group.getId().
		group = (Group) getArguments().getSerializable("group");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so typed text and the preview survive when the
		// fragment is shown again. A reused view is first detached from its old parent, because a
		// View can have only one parent.
		if(view==null){
			view =inflater.inflate(R.layout.group_topic_edit, container, false);	
			sendTextView =(TextView) view.findViewById(R.id.send);
			sendTextView.setOnClickListener(this);
			navBackTextView =(TextView) view.findViewById(R.id.nav_back_text);
			navBackTextView.setOnClickListener(this);
			titleEditText = (EditText)view.findViewById(R.id.title);
			contentEditText = (EditText)view.findViewById(R.id.content);
			pickImageView = (ImageView)view.findViewById(R.id.picker);
			pickImageView.setOnClickListener(this);
		}else {
			ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null) {
	            parent.removeView(view);
	        }
	    }
		
		return view;
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.send:
				// The title is checked before the body, so with both empty only the title prompt
				// appears. Text that is only whitespace counts as empty after trim().
				if(TextUtils.isEmpty(titleEditText.getText().toString().trim())){
					Toast.makeText(getActivity(), R.string.need_title, Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(contentEditText.getText().toString().trim())){
					Toast.makeText(getActivity(), R.string.need_article_content, Toast.LENGTH_SHORT).show();
				}else{
					// With a photo attached, sending takes two requests: uploadPhoto here, then
					// sendMsg from UploadPhotoCallback.success.
					if(TextUtils.isEmpty(filePathToUpload)){
						sendMsg();		
					}else{
						uploadPhoto(filePathToUpload);
					}
					((ITalkToActivity)getActivity()).showUpdateingDialog();
				}
				
				break;
			case R.id.picker:		
				((ITalkToActivity)getActivity()).showImagePickerDialog(this,!TextUtils.isEmpty(filePathToUpload));
				break;
			case R.id.nav_back_text:
				((ITalkToActivity)getActivity()).onNavBackClick();
				break;
		}
	}
	
	@Override
	public void confirmImagePicker(int code) {
		// The dialog result is 0 for the camera and 1 for the album. Any other code detaches the
		// photo and clears the preview.
		if(code==0){
			getPicFromCapture();
		}else if(code==1){
			selectPictureFromAlbum();
		}else{
			filePathToUpload=null;
			pickImageView.setImageResource(R.drawable.blank);
			imagePreviewBitmap.recycle();
			imagePreviewBitmap =null;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onAcivityResult  requestCode : " + requestCode + " resultCode " + resultCode);
		// Cancelled results are ignored, so any earlier photo stays attached.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case Constant.CAMERA_WITH_DATA_REQUEST:// photo taken, crop it
					doCropPhoto();
					break;
				case Constant.PHOTO_PICKED_WITH_DATA_REQUEST:// output of crop
					// The crop intent sets return-data, so the cropped bitmap arrives in the
					// "data" extra rather than as a file, and it is then written to the thumbnail
					// path.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					int height = bitmap.getHeight();
					int width = bitmap.getWidth();
					Log.d(TAG, "width:" + width + " height:" + height);
					filePathToUpload = Utils.saveImageToSDCardWithPath(bitmap, getActivity(), Utils.getThumbFile().getAbsolutePath());
					bitmap.recycle();
					// The old preview is recycled only after the new bitmap is set on the
					// ImageView, so the view never draws a recycled bitmap.
					Bitmap tempBitmap = null;
					if(imagePreviewBitmap!=null){
						tempBitmap=imagePreviewBitmap;
					}	
					imagePreviewBitmap = BitmapFactory.decodeFile(filePathToUpload);
					pickImageView.setImageBitmap(imagePreviewBitmap);
					if(tempBitmap!=null){
						tempBitmap.recycle();
					}
					break;
				case Constant.PICK_IMAGE_REQUEST:// picked from album, crop it
					// The album Uri is turned into a file path and cropped. Both the camera route
					// and the album route end in PHOTO_PICKED_WITH_DATA_REQUEST.
					Uri selectedImage = data.getData();
					String filePath = Utils.getPathFromUri(selectedImage, getActivity());
					doCropPhoto(new File(filePath));
					break;

			}
		}	
	}
	
	private void uploadPhoto(String path){
		File photo = new File(path);
		TypedFile img = new TypedFile(
				"application/octet-stream", 
				photo);
		
		// Credentials come from shared preferences, with "" and 0 as the defaults when they are
		// absent.
		String accessToken = sharedPreferences.getString("access_token", "");
		int userId = sharedPreferences.getInt("user_id", 0);

		YCQuery.getInstance().getTimelineService().uploadPhotos(accessToken, userId, img, new UploadPhotoCallback(this));	
	}
	
	/**
	 * Holds the fragment weakly, so a pending upload does not keep it in memory.
	 */
	static class UploadPhotoCallback extends BaseCallback<YCPhoto> {
	    private final WeakReference<GroupTopicEditFragment> mFragment;
	    public UploadPhotoCallback(GroupTopicEditFragment fragment) {
	        mFragment = new WeakReference<GroupTopicEditFragment>(fragment);
	    }
		@Override
		public void success(YCPhoto photo) {
			// The id is stored before sendMsg, which reads photoId to fill photo_ids.
			mFragment.get().photoId = photo.getId();
			mFragment.get().sendMsg();
		}
		@Override
		public void failure(RestError restError) {
			((ITalkToActivity)mFragment.get().getActivity()).removeUpdateDialog();
			Toast.makeText(mFragment.get().getActivity(), restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}

	}
	
	private void selectPictureFromAlbum(){
		// The picked image comes back to onActivityResult as PICK_IMAGE_REQUEST.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
		startActivityForResult(intent, Constant.PICK_IMAGE_REQUEST);
	}
	private void getPicFromCapture() {
		// The camera is offered only when external storage is mounted, because the capture file
		// lives under yesicity/images/ there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String filename = Utils.getPhotoFileName();
			File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(),"yesicity/images/");
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, filename);
			
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			
			Uri mCurrentPhotoFileUri = Uri.fromFile(mCurrentPhotoFile);
			String fileURI = mCurrentPhotoFileUri.toString();
			Log.d(TAG, fileURI);
			// EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile, which
			// doCropPhoto() then opens for cropping.
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, Constant.CAMERA_WITH_DATA_REQUEST);

		} else {
			Toast.makeText(getActivity(), R.string.sdcard_not_prepared, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doCropPhoto() {
		// If the crop activity cannot be started, the exception is logged and an error_crop toast
		// is shown instead of crashing.
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, Constant.PHOTO_PICKED_WITH_DATA_REQUEST);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			Toast.makeText(getActivity(), R.string.error_crop, Toast.LENGTH_SHORT).show();
		}

	}

	private void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, Constant.PHOTO_PICKED_WITH_DATA_REQUEST);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			Toast.makeText(getActivity(), R.string.error_crop, Toast.LENGTH_SHORT).show();
		}

	}

	private Intent getCropImageIntent(Uri photoUri) {
		// The crop extras ask for a 1:1 aspect, 300x300 output scaled up when the source is
		// smaller, and the result returned as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");// crop=true
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	
	private void sendMsg(){
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("access_token", sharedPreferences.getString("access_token", ""));
		queryMap.put("user_id", sharedPreferences.getInt("user_id", 0)+"");
		queryMap.put("title", titleEditText.getText().toString().trim());
		queryMap.put("body", contentEditText.getText().toString().trim());
		// HashMap accepts a null value, which is used here when no photo was uploaded.
		queryMap.put("photo_ids", photoId==0?null:String.valueOf(photoId));
		YCQuery.getInstance().getGroupService().newGroupTopic(group.getId(), queryMap, new SendMsgCallback(this));
	}
	static class SendMsgCallback extends BaseCallback<Response> {
	    private final WeakReference<GroupTopicEditFragment> mFragment;
	    public SendMsgCallback(GroupTopicEditFragment fragment) {
	        mFragment = new WeakReference<GroupTopicEditFragment>(fragment);
	    }
		@Override
		public void success(Response t) {
			((ITalkToActivity)mFragment.get().getActivity()).onRefreshTopics(mFragment.get());
			((ITalkToActivity)mFragment.get().getActivity()).removeUpdateDialog();
			((ITalkToActivity)mFragment.get().getActivity()).onNavBackClick();
		}

		@Override
		public void failure(RestError restError) {
			((ITalkToActivity)mFragment.get().getActivity()).removeUpdateDialog();
			Toast.makeText(mFragment.get().getActivity(), restError.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}

	}
}
