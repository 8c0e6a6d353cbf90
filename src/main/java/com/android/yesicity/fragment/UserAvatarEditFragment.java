/*
 * Lets the user replace their avatar with a photo from the gallery or the camera. The photo is
 * cropped by the system crop activity to a 300×300 square and then uploaded. A camera shot is
 * written to a file whose path is kept in the arguments, and a gallery pick is resolved to a file
 * path. Both paths go through a crop request whose result returns the bitmap, which is saved to a
 * file and uploaded. On success, UploadAvatarCallback closes the progress dialog and navigates
 * back. The current avatar shown at start comes from the locally stored user record.
 */
package com.android.yesicity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.Constant;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.interfaces.ITalkToActivity;
import com.android.yesicity.model.Mongo;
import com.android.yesicity.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UserAvatarEditFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "UserAvatarEditFragment";

    private View view;

    private TextView navBackTextView;
    private Button selectButton;
    private Button takeButton;
    private ImageView avatarView;

    /**
     * Target file for the camera shot. Its path is also stored in the arguments Bundle, which the
     * fragment keeps across recreation, and doCropPhoto() reads the path back from there.
     */
    private File mCurrentPhotoFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if (view  == null) {

            view = inflater.inflate(R.layout.user_avatar_edit, container, false);
            
            navBackTextView = (TextView) view.findViewById(R.id.nav_back_text);
            navBackTextView.setOnClickListener(this);

            selectButton = (Button) view.findViewById(R.id.select_photo);
            selectButton.setOnClickListener(this);

            takeButton = (Button) view.findViewById(R.id.take_photo);
            takeButton.setOnClickListener(this);

            avatarView = (ImageView) view.findViewById(R.id.avatar);

            // Looks up the signed-in user in the local store by the saved id and shows their
            // current avatar.
            User user = Mongo.findById(User.class, new User(sharedPreferences.getInt("user_id", 0)));
            ImageLoader.getInstance().displayImage(
                    user.getAvatarUrl(),
                    avatarView,
                    YesicityApplication.userOptions);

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
        switch (v.getId()) {
            case R.id.nav_back_text:
                ((ITalkToActivity)getActivity()).onNavBackClick();
                break;
            case R.id.select_photo:
                selectPictureFromAlbum();
                break;
            case R.id.take_photo:
                getPicFromCapture();
                break;
            default:
                break;
        }
        
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onAcivityResult " + " requestCode : " + requestCode + " resultCode " + resultCode);

        // Cancelled or failed results are ignored, so backing out of the picker, camera or crop
        // changes nothing.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
            // The camera wrote its image to the EXTRA_OUTPUT file, so cropping starts from that
            // file.
            case Constant.CAMERA_WITH_DATA_REQUEST: // 相机
                doCropPhoto();
                break;
            case Constant.PHOTO_PICKED_WITH_DATA_REQUEST:
                // The crop intent asks for return-data, so the cropped bitmap comes back in the
                // extras under "data" rather than as a file.
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                int w = bm.getWidth();
                int h = bm.getHeight();
                Log.d(TAG, "width:" + w + " height:" + h);
                // The bitmap is written to the thumbnail file, and the path that comes back is
                // what gets uploaded.
                String path = Utils.saveImageToSDCardWithPath(bm, getActivity(), Utils.getThumbFile().getAbsolutePath());
                uploadAvatar(path);
                
                break;
            case Constant.PICK_IMAGE_REQUEST:
                // The gallery returns a content Uri, which is turned into a file path for the crop
                // step.
                Uri selectedImage = data.getData();
                String filePath = Utils.getPathFromUri(selectedImage, getActivity());
                doCropPhoto(new File(filePath));
                break;
            default:
                break;
            }
        }
    }

    private void selectPictureFromAlbum() {
        // Picks from the internal media store, and the type limits the choice to images.
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        i.setType("image/*");      
        this.startActivityForResult(i, Constant.PICK_IMAGE_REQUEST);
    }

    /*
     * 打开相机，获取拍好的照片
     */
    private void getPicFromCapture() {
        // The camera is only started when external storage is mounted, since the photo is saved
        // under yesicity/images there; otherwise a Toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filename = Utils.getPhotoFileName();
            File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "yesicity/images/");
            PHOTO_DIR.mkdirs();

            mCurrentPhotoFile = new File(PHOTO_DIR, filename);
            // This requires the fragment to have been created with an arguments Bundle.
            getArguments().putString("temp_image_path", mCurrentPhotoFile.getAbsolutePath());

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Uri uri = Uri.fromFile(mCurrentPhotoFile);
            Log.d(TAG, uri.toString());

            // Because an output file is given, the camera result intent carries no bitmap, and the
            // image must be read from the file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, Constant.CAMERA_WITH_DATA_REQUEST);
        } else {
            Toast.makeText(getActivity(), R.string.sdcard_not_prepared, Toast.LENGTH_SHORT).show();
        }
    }

     /**
      * Crop entry for camera shots. Any failure, such as no activity handling the crop action, is
      * logged and shown as a crop error Toast.
      */
     private void doCropPhoto() {
        try {
            mCurrentPhotoFile = new File(getArguments().getString("temp_image_path"));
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

    /**
     * Shows the updating dialog, which both callback methods remove when the fragment is still
     * attached.
     */
    private void uploadAvatar(String path) {
        ((ITalkToActivity) getActivity()).showUpdateingDialog();

        File photo = new File(path);
        // The cropped file is sent as a generic binary multipart part, together with the token and
        // user id.
        TypedFile typedFile = new TypedFile("application/octet-stream", photo);

        YCQuery.getInstance().getUserService()
                .updateAvatarAsync(
                        sharedPreferences.getString("access_token", ""),
                        sharedPreferences.getInt("user_id", 0),
                        typedFile,
                        new UploadAvatarCallback(this));
    }

    /**
     * Holds the fragment weakly. If the fragment or its activity is gone, the callback returns
     * without touching the dialog.
     */
    static class UploadAvatarCallback extends BaseCallback<Response> {

        private final WeakReference<UserAvatarEditFragment> mFragment;

        public UploadAvatarCallback(UserAvatarEditFragment fragment) {
            mFragment = new WeakReference<UserAvatarEditFragment>(fragment);
        }

        @Override
        public void success(Response response) {
            UserAvatarEditFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            ((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
            ((ITalkToActivity) fragment.getActivity()).onNavBackClick();
        }

        @Override
        public void failure(RestError error) {
            UserAvatarEditFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            ((ITalkToActivity) fragment.getActivity()).removeUpdateDialog();
            Toast.makeText(fragment.getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
    * Constructs an intent for image cropping.
    */
    private Intent getCropImageIntent(Uri photoUri) {

        // Builds an implicit crop action with a 1:1 frame and a 300×300 output, scaling smaller
        // images up. The result returns the bitmap data to onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);     // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);      // 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true); // 去黑边
        intent.putExtra("return-data", true);
        return intent;
    }
}
