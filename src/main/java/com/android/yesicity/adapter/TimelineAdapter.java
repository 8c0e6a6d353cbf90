/*
 * Turns Timeline entries into timeline_item rows, one layout shared by every event type. bindView
 * first resets the row's photo grid, then fills the parts every event shares: avatar, relative
 * time and comment count. It then branches on the event type string to choose the title text and
 * which parts of the doing layout are shown. For "doing" events with photos, each thumbnail gets a
 * click listener that opens ImageGallery with the URLs of all of the entry's photos and the tapped
 * index. The stored Activity is the context for that Intent and for the star image lookup.
 */
package com.android.yesicity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.yesicity.ImageGallery;
import com.android.yesicity.R;
import com.android.yesicity.global.Utils;
import com.android.yesicity.global.YesicityApplication;
import com.android.yesicity.model.StringListMode;
import com.android.yesicity.model.Timeline;
import com.android.yesicity.model.User;
import com.android.yesicity.model.YCPhoto;
import com.android.yesicity.model.YCSubject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends YesicityBaseAdapter<Timeline> {

	/**
	 * Rounded avatar settings shared by every row: avatar_demo is shown while loading, for an
	 * empty URI and on failure; images are cached in memory and on disk, scaled EXACTLY, and drawn
	 * with corners rounded by a radius from Utils.dip2px(activity, 30).
	 */
	private DisplayImageOptions avatarOptions;
	/**
	 * Serves as the Intent context when opening ImageGallery and as the context for looking up the
	 * star drawable by name.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	
	public TimelineAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		avatarOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.avatar_demo).showImageForEmptyUri(R.drawable.avatar_demo)
		.showImageOnFail(R.drawable.avatar_demo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(Utils.dip2px(activity, 30)))
		.build();
	}

	/**
	 * convertView may be null, in which case timeline_item is inflated; otherwise the passed view
	 * is filled again, so every part that any branch changes has to be set again on each call.
	 */
	@Override
	public View bindView(int position, Timeline item, View convertView) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.timeline_item, null);
		}
		
		final ImageView imageView = ViewHolder.get(convertView, R.id.avatar);
		TextView timelineTitle = ViewHolder.get(convertView, R.id.timeline_title);
		TextView dateTextView = ViewHolder.get(convertView, R.id.timeline_time);
		
		final TextView commentNumTextView = ViewHolder.get(convertView, R.id.comment_num);
		final ImageView contentImageView = ViewHolder.get(convertView, R.id.doing_img);
		
		final LinearLayout groupImgs = ViewHolder.get(convertView, R.id.group_imgs);
		final LinearLayout line1 = ViewHolder.get(convertView, R.id.line1);
		final LinearLayout line2 = ViewHolder.get(convertView, R.id.line2);
		final LinearLayout line3 = ViewHolder.get(convertView, R.id.line3);
		// Hide all three photo rows and all nine cells before filling, because a reused view may
		// still show a previous entry's photos and the loop below only turns on what it needs.
		// Cells are INVISIBLE rather than GONE, so they keep their space in a row that is shown.
		line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        final ImageView img1 = ViewHolder.get(convertView, R.id.no1);
        final ImageView img2 = ViewHolder.get(convertView, R.id.no2);
        final ImageView img3 = ViewHolder.get(convertView, R.id.no3);
        final ImageView img4 = ViewHolder.get(convertView, R.id.no4);
        final ImageView img5 = ViewHolder.get(convertView, R.id.no5);
        final ImageView img6 = ViewHolder.get(convertView, R.id.no6);
        final ImageView img7 = ViewHolder.get(convertView, R.id.no7);
        final ImageView img8 = ViewHolder.get(convertView, R.id.no8);
        final ImageView img9 = ViewHolder.get(convertView, R.id.no9);
        // The loop below treats cells 0-2 as line1, 3-5 as line2 and 6-8 as line3, and shows a row
        // when it reaches that row's first cell.
        final ImageView imgs[] = new ImageView[9];
        imgs[0] = img1;
        imgs[1] = img2;
        imgs[2] = img3;
        imgs[3] = img4;
        imgs[4] = img5;
        imgs[5] = img6;
        imgs[6] = img7;
        imgs[7] = img8;
        imgs[8] = img9;
        for(int i = 0; i < 9; i++) {
        	imgs[i].setVisibility(View.INVISIBLE);
        }
		ImageView rateImageView = ViewHolder.get(convertView, R.id.rate_img);
		LinearLayout doingLinearLayout = ViewHolder.get(convertView, R.id.doing_layout);
		
		TextView contentDoingTextView = ViewHolder.get(convertView, R.id.doing_content);
		// The count is joined to an empty string to make text; passing the int itself to setText
		// would be read as a string resource id.
		commentNumTextView.setText(item.getCommentsCount() + "");
		
		User actor = item.getActor();
		YCSubject subject = item.getSubject();
		
		String dateStr = Utils.getIntervalTime(item.getCreatedAt());
		dateTextView.setText(dateStr);
		// The loader shows avatar_demo if the actor's URL is empty or fails to load.
		ImageLoader.getInstance().displayImage(actor.getAvatarUrl(), imageView, avatarOptions);
		
		// The event type string picks the branch. Each branch sets the title and the visibility of
		// the doing layout's parts, since nothing else resets them on a reused row.
		if (item.getEventType().equals("follow")) {
			doingLinearLayout.setVisibility(View.GONE);
			// If the subject or its login is null, subjectName stays null and string concatenation
			// writes the word null into the title.
			String subjectName = null;
			if(subject != null && subject.getLogin() != null) {
				subjectName = subject.getLogin();
			}
			timelineTitle.setText(actor.getLogin() + " 开始关注 " + subjectName);
		} else if (item.getEventType().equals("doing")) {
			// 说说
			doingLinearLayout.setVisibility(View.VISIBLE);
			timelineTitle.setText(actor.getLogin() + " 说");
			// 图片内容
			if (item.getPhotos().size() > 0) {
				groupImgs.setVisibility(View.VISIBLE);
				// Shows at most nine photos, because the loop also stops at imgs.length. Example
				// with five photos: line1 and line2 become visible, cells 0-4 load images, cells
				// 5-8 stay invisible and line3 stays hidden.
				for(int i = 0; i < item.getPhotos().size() && i < imgs.length; i++) {
					if(i == 0) {
			        	line1.setVisibility(View.VISIBLE);
			        } else if (i == 3) {
			        	line2.setVisibility(View.VISIBLE);
			        } else if (i == 6) {
			        	line3.setVisibility(View.VISIBLE);
			        }
					imgs[i].setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.getPhotos().get(i).getUrl(), imgs[i], YesicityApplication.shopOptions);
					final List<YCPhoto> ycPhoto = item.getPhotos();
					// pos is a final copy of the index because the anonymous listener cannot
					// capture the changing loop variable.
					final int pos = i;
					imgs[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The gallery gets the URL of every photo of the entry, not only the
							// nine shown, wrapped in StringListMode under images_list, and the
							// tapped index under images_position. Because cell i shows photo i,
							// that index points at the same photo in the full list.
							Intent intent = new Intent(activity, ImageGallery.class);
					        List<String> lists = pickUpUrls(ycPhoto);
					        StringListMode slm = new StringListMode();
					        slm.setLists(lists);
					        intent.putExtra("images_list", slm);
					        intent.putExtra("images_position", pos);
					        activity.startActivity(intent);
						}
					});
				}
			} else {
				groupImgs.setVisibility(View.GONE);
			}
			// A status post uses only its text and the optional photo grid, so the single content
			// image and the star image are hidden.
			contentImageView.setVisibility(View.GONE);
			rateImageView.setVisibility(View.GONE);
			contentDoingTextView.setVisibility(View.VISIBLE);
		
			contentDoingTextView.setText(item.getMessage());
		} else if (item.getEventType().equals("new_review")) {
			// 去过了XXX
			timelineTitle.setText(actor.getLogin() + " 去过了 " + item.getSecondarySubject().getName()); 
			doingLinearLayout.setVisibility(View.VISIBLE);
			groupImgs.setVisibility(View.GONE);
			contentImageView.setVisibility(View.GONE);
			rateImageView.setVisibility(View.VISIBLE);
			contentDoingTextView.setVisibility(View.VISIBLE);
			// The price comes from the subject, while the place name and the rating come from the
			// secondary subject.
			contentDoingTextView.setText("人均(" + item.getSubject().getPrice() + ")元");
            // The star image is looked up by name: rating times two, cut to an int, then times
            // five. Example: rate 3.5 gives 7, then 35, so the name is stars35; rate 3.7 gives
            // 7.4, cut to 7, and also gives stars35.
            rateImageView.setImageResource(Utils.getResource(activity, "drawable", "stars" + (int)(2 * item.getSecondarySubject().getReviewRate()) * 5)); 
		} else if (item.getEventType().equals("new_reply")) {
			timelineTitle.setText(actor.getLogin() + " " + "在 " + item.getSecondarySubject().getTitle() + " 回帖说 ");
			doingLinearLayout.setVisibility(View.VISIBLE);
			groupImgs.setVisibility(View.GONE);
			contentImageView.setVisibility(View.GONE);
			rateImageView.setVisibility(View.GONE);
			contentDoingTextView.setVisibility(View.VISIBLE);
			contentDoingTextView.setText(item.getSubject().getBody());
		} else if (item.getEventType().equals("new_topic")) {
			// 新话题
			timelineTitle.setText(actor.getLogin() + " 发表了新话题");
			doingLinearLayout.setVisibility(View.VISIBLE);
			groupImgs.setVisibility(View.GONE);
			contentDoingTextView.setVisibility(View.VISIBLE);
			// Without a subject the text line is hidden, so no earlier row's text stays visible.
			if (item.getSubject() != null) {
				contentDoingTextView.setText(item.getSubject().getTitle());
			} else {
				contentDoingTextView.setVisibility(View.GONE);
			}
			contentImageView.setVisibility(View.GONE);
			rateImageView.setVisibility(View.GONE);
		} else if (item.getEventType().equals("new_seat_order")) {
			timelineTitle.setText(actor.getLogin());
			doingLinearLayout.setVisibility(View.VISIBLE);
			groupImgs.setVisibility(View.GONE);
			contentImageView.setVisibility(View.VISIBLE);
			// The secondary subject's cover fills contentImageView with the application-wide
			// shopOptions rather than the rounded avatar settings.
			ImageLoader.getInstance().displayImage(item.getSecondarySubject().getCover().getUrl(), contentImageView, YesicityApplication.shopOptions);
			rateImageView.setVisibility(View.GONE);
			contentDoingTextView.setVisibility(View.VISIBLE);
			contentDoingTextView.setText("在 " + item.getSecondarySubject().getName() + " 订了餐");
		} else if (item.getEventType().equals("join_event")) {
			timelineTitle.setText(actor.getLogin() + " 决定要参加活动 " + item.getSubject().getTitle());
			doingLinearLayout.setVisibility(View.VISIBLE);
			groupImgs.setVisibility(View.GONE);
			contentDoingTextView.setVisibility(View.GONE);
			rateImageView.setVisibility(View.GONE);
			contentImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getSubject().getCover().getUrl(), contentImageView, YesicityApplication.shopOptions);
		} else if (item.getEventType().equals("new_share")) {
			timelineTitle.setText(actor.getLogin() + " 推荐了 " + item.getSubject().getTitle());
			doingLinearLayout.setVisibility(View.VISIBLE);
			groupImgs.setVisibility(View.GONE);
			contentDoingTextView.setVisibility(View.VISIBLE);
			contentDoingTextView.setText(item.getSubject().getComment());
			rateImageView.setVisibility(View.GONE);
			contentImageView.setVisibility(View.GONE);
		} else if (item.getEventType().equals("watch_event")) {
			// Same layout as join_event: the title carries the subject's title, the subject's
			// cover is shown, and the text line is hidden.
			timelineTitle.setText(actor.getLogin() + " 关注了活动 " + item.getSubject().getTitle());
			doingLinearLayout.setVisibility(View.VISIBLE);
			groupImgs.setVisibility(View.GONE);
			contentDoingTextView.setVisibility(View.GONE);
			rateImageView.setVisibility(View.GONE);
			contentImageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getSubject().getCover().getUrl(), contentImageView, YesicityApplication.shopOptions);
		} else {
			// An unknown event type shows the raw type string as the title and hides the whole
			// doing layout.
			doingLinearLayout.setVisibility(View.GONE);
			timelineTitle.setText(item.getEventType());
		}
		return convertView;
	}
	
	/**
	 * Collects each photo's URL in list order, so list indexes match the grid cells; an empty list
	 * gives an empty result.
	 */
	private List<String> pickUpUrls(List<YCPhoto> ycPhotos) {
		List<String> lists = new ArrayList<String>();
		
		for(YCPhoto ycPhoto : ycPhotos) {
			lists.add(ycPhoto.getUrl());
		}
		
		return lists;
	}
	
	private List<String> pickUpUrls(YCPhoto ycPhoto) {
		List<String> lists = new ArrayList<String>();
		
		lists.add(ycPhoto.getUrl());
		
		return lists;
	}

}
