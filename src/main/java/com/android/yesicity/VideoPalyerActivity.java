/*
 * onCreate starts the thumbnail load and the detail request together, reading the intent extras
 * "video_thumb" and "video_id". The answer arrives later in VideoDetailCallback, which reaches
 * back into the activity's mThumb and mVideoView fields. The callback holds the activity only
 * weakly and drops the result once the activity is gone or finishing, so a slow request neither
 * keeps a closed screen alive nor touches its views.
 */
package com.android.yesicity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.VideoDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.WeakReference;

/**
 * Shows "video_thumb" while GET /videos/{video_id} fetches the video's URL, then plays it.
 */
public class VideoPalyerActivity extends Activity {
	private VideoView mVideoView;
	private ImageView mThumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player_layout);
		mVideoView = (VideoView) findViewById(R.id.surface);
		mThumb = (ImageView) findViewById(R.id.thumb);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("video_thumb"), mThumb, YesicityApplication.shopOptions);
		// A missing "video_id" extra falls back to 0, and that 0 is still sent as the id.
		YCQuery.getInstance().getVideoService()
				.getVideoDetail(getIntent().getLongExtra("video_id", 0L), new VideoDetailCallback(this));
	}

	/**
	 * Static, so it holds no hidden reference to the activity; the WeakReference is its only link.
	 */
	static class VideoDetailCallback extends BaseCallback<VideoDetail> {
		private WeakReference<VideoPalyerActivity> mActivity;

		VideoDetailCallback(VideoPalyerActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void success(VideoDetail detail) {
			VideoPalyerActivity a = mActivity.get();
			if (a == null || a.isFinishing()) {
				return;
			}
			// A null detail or null URL only shows a toast: the thumbnail stays visible and
			// nothing plays.
			if (detail == null || detail.videoUrl == null) {
				Toast.makeText(a, "视频地址无效", Toast.LENGTH_SHORT).show();
				return;
			}
			// The thumbnail is hidden only once a URL is in hand, and the controller is attached
			// before start.
			a.mThumb.setVisibility(View.GONE);
			a.mVideoView.setVideoPath(detail.videoUrl);
			a.mVideoView.setMediaController(new MediaController(a));
			a.mVideoView.requestFocus();
			a.mVideoView.start();
		}

		@Override
		public void failure(RestError error) {
			VideoPalyerActivity a = mActivity.get();
			if (a != null && !a.isFinishing()) {
				Toast.makeText(a, error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
