/*
 * Static helpers for an Android app cover display metrics, input checks, list and string joining,
 * Base64 encoding, date strings, image files on external storage, a load-more footer view,
 * fragment back-stack naming, and group-chat icons built from several avatars. The icon path runs
 * from composeMutiChatIcon or composeMutiChatIconFromFile to getAvatarBitmap, then to
 * getStreamFromFile, which wraps the file in FlushedInputStream. When a file cannot be decoded,
 * loadBitmapFromResource supplies a fallback drawable. The date helpers share the pattern
 * yyyy-MM-dd'T'HH:mm:ss, so getIntervalTime relies on dateToUnixTimeStamp. No method keeps state
 * between calls, because each formatter and bitmap is created per call.
 */
package com.android.yesicity.global;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.yesicity.R;
import com.android.yesicity.util.HanziToPinyin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {
	/**
	 * Keeps the low six bits of a shifted chunk, giving an index from 0 to 63 into cvtTable.
	 */
	private static final int MASK_6BITS = 0x3f;
	private static final String TAG = "Utils";
	/**
	 * Anchored pattern: a local part of letters, digits, plus, underscore, hyphen or dot, then '@'
	 * and an alphanumeric first domain character. Any mix of dots, hyphens and alphanumerics
	 * follows, and the string must end with a dot plus letters only.
	 */
	private static final String EMAIL_FORMAT = "^[a-zA-Z0-9\\+_\\-\\.]+@[0-9a-zA-Z]"
			+ "[\\.\\-0-9a-zA-Z]*\\.[a-zA-Z]+$";
	public static boolean sDisableFragmentAnimations = false;

	/**
	 * A receiver registered with this filter gets only broadcasts carrying this single action
	 * string.
	 */
	public static IntentFilter getSignInUpExitIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.yesicity.intent.action.exit_signinup");
		return filter;
	}

	public static int getDisplayWidth(Context mContext) {
		DisplayMetrics mDisplayMetrics = mContext.getResources()
				.getDisplayMetrics();
		return mDisplayMetrics.widthPixels;
	}

	public static int getDisplayHeight(Context mContext) {
		DisplayMetrics mDisplayMetrics = mContext.getResources()
				.getDisplayMetrics();
		return mDisplayMetrics.heightPixels;
	}

	/**
	 * A null email throws NullPointerException, since matches is called on it directly.
	 */
	public static boolean validateEmail(String email) {
		return email.matches(EMAIL_FORMAT);
	}

	/**
	 * Joins with commas and drops the trailing one, so ["a","b"] gives "a,b"; a null or empty list
	 * gives "".
	 */
	public static String convertListToString(List<String> strings) {
		if (strings == null || strings.size() == 0)
			return "";

		StringBuilder sb = new StringBuilder();
		for (String string : strings) {
			sb.append(string).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Sixty-four output bytes, one for each 6-bit value that encodeBase64 extracts.
	 */
	private static byte[] cvtTable = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
			'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
			'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', '+', '/' };

	/**
	 * Output length is four bytes per started group of three input bytes; 5 input bytes give 5/3 =
	 * 1 full group plus one partial, so (1 + 1) * 4 = 8 output bytes.
	 */
	public static String encodeBase64(byte[] data) {
		byte[] output = null;
		if (data.length % 3 == 0) {
			output = new byte[(data.length / 3) * 4];
		} else {
			output = new byte[((data.length / 3) + 1) * 4];
		}

		int ridx = 0;
		// Each pass consumes up to three bytes and always writes exactly four, which keeps ridx
		// inside the presized array.
		for (int i = 0; i < data.length; i += 3) {
			int chunk = 0;
			// Three or more bytes remain: 24 bits split into four 6-bit indices at shifts 18, 12,
			// 6 and 0.
			if (data.length - i > 2) {
				chunk = getChunk(data[i], data[i + 1], data[i + 2]);
				output[ridx++] = cvtTable[(chunk >> 18) & MASK_6BITS];
				output[ridx++] = cvtTable[(chunk >> 12) & MASK_6BITS];
				output[ridx++] = cvtTable[(chunk >> 6) & MASK_6BITS];
				output[ridx++] = cvtTable[(chunk) & MASK_6BITS];
			} else if (data.length - i == 2) {
				chunk = getChunk(data[i], data[i + 1]);
				output[ridx++] = cvtTable[(chunk >> 10) & MASK_6BITS];
				output[ridx++] = cvtTable[(chunk >> 4) & MASK_6BITS];
				output[ridx++] = cvtTable[(chunk << 2) & MASK_6BITS];
				output[ridx++] = 0x3d;
			} else {
				chunk = getChunk(data[i]);
				output[ridx++] = cvtTable[(chunk >> 2) & MASK_6BITS];
				output[ridx++] = cvtTable[(chunk << 4) & MASK_6BITS];
				output[ridx++] = 0x3d;
				output[ridx++] = 0x3d;
			}
		}
		return new String(output);
	}

	/**
	 * Packs the given bytes big-endian into one int, treating each as unsigned; (0x01, 0x02) gives
	 * 0x0102 = 258.
	 */
	private static int getChunk(byte... bytes) {
		int chunk = 0;
		for (byte b : bytes) {
			int i = b;
			// Java bytes are signed, so -1 becomes 255 here, which keeps high bits from leaking
			// into the packed value.
			if (i < 0) {
				i += 256;
			}
			chunk = (chunk << 8) + i;
		}
		return chunk;
	}

	/**
	 * The quoted 'IMG' is literal text, so names follow IMG_yyyyMMdd_HHmmss.jpg in local time, and
	 * two calls within one second return the same name.
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static File getThumbFile() {
		File file = null;
		try {
			// makeFolder creates every component of this path as a directory, including the last
			// one, and the file below is created inside it.
			File path = new File(Environment.getExternalStorageDirectory(),
					"yesicity/images/camera_tmp.jpg");
			makeFolder(path);
			file = new File(path, "camera_tmp.jpg");
			// createNewFile returns false without error when the file already exists, so an
			// existing temp file is reused; only an IOException makes the method return null.
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	public static String getThumbFileTempPath() {
		String filepath = null;
		try {
			// The directory name embeds the current timestamped photo name, so calls made in
			// different seconds get different directories holding a file named camera_tmp.jpg.
			File path = new File(Environment.getExternalStorageDirectory(),
					"yesicity/images/" + getPhotoFileName()
							+ "tmp.jpg");
			makeFolder(path);
			File file = new File(path, "camera_tmp.jpg");
			file.createNewFile();
			filepath = file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
		return filepath;
	}

	/**
	 * @param path
	 *            the path to make sure exists
	 */
	public static void makeFolder(File path) {
		// The mkdirs result is ignored; when the directory cannot be created, the .nomedia step
		// fails and is only logged.
		path.mkdirs();
		createNoMediaFile(path);
	}

	/**
	 * @param path
	 *            the path which will get add the no-media file
	 */
	private static void createNoMediaFile(File path) {
		// A .nomedia file makes the Android media scanner skip this directory. Any Throwable is
		// logged rather than thrown, so makeFolder never fails here.
		try {
			File nomedia = new File(path, ".nomedia");
			if (!nomedia.exists()) {
				nomedia.createNewFile();
			}
		} catch (Throwable t) {
			Log.e(TAG, "createNoMediatFile ", t);
		}
	}

	/**
	 * Save the image to sdcard with specified file path
	 * 
	 * @param image
	 *            the input image which will saved to sdcard
	 * @param filePath
	 *            the destination file path
	 */
	public static String saveImageToSDCardWithPath(Bitmap image,
			Context context, String filePath) {
		String imagePath = null;
		// A null image returns null without touching the file system, and any failure while
		// writing is logged and also yields null.
		if (null != image) {
			try {
				File imagefile = new File(filePath);
				FileOutputStream fout = new FileOutputStream(imagefile);
				// Writes JPEG at quality 90, overwriting any existing file at filePath.
				image.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				fout.flush();
				fout.close();
				imagePath = imagefile.getAbsolutePath();
			} catch (Throwable e) {
				Log.e(TAG, "Error writing image ", e);
			}
		}
		return imagePath;
	}

	/**
	 * Get file path from uri
	 * 
	 * @param selectedImage
	 *            uri which will retrieve file path from
	 * @return file path
	 */
	public static String getPathFromUri(Uri selectedImage,
			Context context) {
		String filePath = null;
		if (selectedImage.toString().startsWith("file:///")) {
			try {
				File imagefile = new File(new URI(selectedImage.toString()));
				filePath = imagefile.getAbsolutePath();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			// Other URIs are queried through the content resolver for the MediaStore DATA column,
			// and the value from the first row is returned.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = cursor.getString(columnIndex);
			cursor.close();
		}
		return filePath;
	}

	/**
	 * Joins with single spaces, the inverse of StringToList for elements that contain no spaces.
	 */
	public static String ListToString(List<String> list) {
		StringBuilder sb = new StringBuilder();

		for (String string : list) {
			sb.append(string).append(" ");
		}
		// An empty list leaves the builder empty, so there is no trailing space to drop.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public static List<String> StringToList(String stringWhole) {
		// String.split drops trailing empty strings but keeps inner ones, so "a  b" gives ["a",
		// "", "b"] and "" gives a one-element list [""].
		String[] strings = stringWhole.split(" ");
		List<String> list = new ArrayList<String>();

		for (String string : strings) {
			list.add(string);
		}

		return list;
	}

	/**
	 * 为加载更多视图设置不同的状态
	 * 
	 * @param loadMoreView
	 *            加载更多视图
	 */
	public static void setLoadMoreViewState(View loadMoreView) {
		ProgressBar pb = (ProgressBar) loadMoreView
				.findViewById(R.id.loading_progressbar);
		TextView textView = (TextView) loadMoreView
				.findViewById(R.id.loading_text);

		// 状态: 1 可点击加载, 2 加载中, 3 隐藏
		int state = (Integer) loadMoreView.getTag();
		// The tag must be an Integer set by the caller; a null tag throws on unboxing, and an
		// unknown value leaves the view unchanged.
		switch (state) {
		case Constant.STATE_CANLOADMORE:
			loadMoreView.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			textView.setText(R.string.click_to_load_more);
			break;

		case Constant.STATE_LOADING:
			loadMoreView.setVisibility(View.VISIBLE);
			pb.setVisibility(View.VISIBLE);
			textView.setText(R.string.loading);
			break;

		case Constant.STATE_NOMORE:
			// Only the container is hidden; the progress bar and text keep their last state until
			// the tag changes.
			loadMoreView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public static void addBackStack(FragmentManager fm, FragmentTransaction ft, String flag) {
		// On an empty back stack, the transaction is recorded under the fixed name
		// "first_stack_state" and flag is ignored; later transactions use flag.
		if (fm.getBackStackEntryCount() == 0) {
			ft.addToBackStack("first_stack_state");
		} else {
			ft.addToBackStack(flag);
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to nearest; 48dp at density 1.5 gives 72.5,
		// truncated to 72.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 时间格式转时间戳
	 * @param dateString 以 yyyy-MM-dd'T'HH:mm:ss 开头的时间字符串
	 */
	public static long dateToUnixTimeStamp(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		// Only the first 19 characters are parsed, which drops any fraction or zone suffix after
		// the seconds; a shorter string throws StringIndexOutOfBoundsException.
		String date = dateString.substring(0, 19);
		long l = 0;
		try {
			// Parsed in the default time zone, and the result is milliseconds since the epoch; a
			// parse failure is printed and returns 0.
			Date d = dateFormat.parse(date);
			l = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * 判断当前时间是否在开始和结束时间内
	 * @param startDate	开始日期
	 * @param endDate	结束日期
	 */
	public static boolean inThePeriod(String startDate, String endDate) {
		// Both dates parse to local midnight, so the comparison below excludes the end date
		// itself.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		long st = 0;
		long et = 0;
		try {
			// Both getTime calls run only after both parses succeed, so any parse failure leaves
			// st and et at 0 and the method returns false.
			Date sd = dateFormat.parse(startDate);
			Date ed = dateFormat.parse(endDate);
			st = sd.getTime();
			et = ed.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long current = System.currentTimeMillis();
		return (current > st && current < et);
	}
	
	/**
	 * 根据unixtime得到dateString
	 */
	public static String unixTimeStampToDate(long currentTime) {
		String dateString;
		// Milliseconds in, a local-time string out, in the same pattern dateToUnixTimeStamp reads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date d = new Date(currentTime);
		dateString = dateFormat.format(d);

		return dateString;
	}
	
	/**
	 * Returns the first letter of the pinyin of the given string
	 * 
	 * @return letter string
	 */
	public static String getFirstLetter(String login) {
		if (login == null) {
			return "";
		}
		
		String firstLetter;
		// Takes the first character of whatever HanziToPinyin returns, and falls back to "" for a
		// null or empty result.
		String pinyin = HanziToPinyin.getInstance().getPinyin(login);
        if (pinyin != null && pinyin.length() > 0) {
            firstLetter = pinyin.substring(0, 1);
        } else {
        	firstLetter = "";
        }
		return firstLetter;
	}
	
	/**
	 * 将时间拼接成（**前的格式）
	 * @param createAt	时间字符串
	 * @return	时间格式
	 */
	public static String getIntervalTime(String createAt) {
		long createTimestamp = Utils.dateToUnixTimeStamp(createAt);
		long now = System.currentTimeMillis();
		
		// Seconds elapsed; a time in the future gives a negative value, which falls into the first
		// branch.
		long timeInterval = (now - createTimestamp)/1000;
		String dateStr;
		// Units step at 60, 3600 and 86400 seconds with truncating division: 4000 seconds gives
		// 4000/3600 = 1 hour, and 90000 gives 1 day. A date that failed to parse counts from the
		// epoch.
		if (timeInterval < 60) {
			dateStr = timeInterval + "秒前";
		} else if (timeInterval < 3600) {
			dateStr = timeInterval/60 + "分钟前";
		} else if (timeInterval < 86400) {
			dateStr = timeInterval/60/60 + "小时前";
		} else {
			dateStr = timeInterval/24/60/60 + "天前";
		}
		return dateStr;
	}
	
	/**
	 * 获得当前包的资源
	 * @param resourceType 资源类别
	 * @param imageName 图片文件名
	 */
	public static int getResource(Context context, String resourceType, String imageName) {
		// Resources.getIdentifier returns 0 when no resource of that name and type exists in the
		// app package.
		int resId = context.getResources().getIdentifier(imageName, resourceType, 
				context.getPackageName());
		return resId;
	}
	
	/**
	 * 根据头像文件路径获得的bitmap组合成layerdrawable
	 * @param avatarArray 头像文件路径数组
	 * @param size	图标大小
	 */
	public static LayerDrawable composeMutiChatIcon(ArrayList<String> avatarArray, 
			Context context, float size) {
		// Returns null for null or empty input, so chatNum below is always between 1 and 9 and the
		// default branches never run.
		if (null == avatarArray || null == context || avatarArray.size() == 0) {
			return null;
		}
		
		int iconWidth = Utils.dip2px(context, size);
		int margin = 2;
		// Lists longer than nine are cut to their first nine avatars.
		int chatNum = (avatarArray.size() > 9) ? 9 : avatarArray.size();
		int picWidth;
		int picHeight;
		// One avatar fills the icon, two to four use a 2x2 cell size, and five to nine use a 3x3
		// cell size.
		switch (chatNum) {
		case 1:
			picWidth = iconWidth;
			picHeight = iconWidth;
			break;
			
		case 2:
		case 3:
		case 4:
			picWidth = iconWidth/2;
			picHeight = iconWidth/2;
			break;
			
		default:
			picWidth = iconWidth/3;
			picHeight = iconWidth/3;
			break;
		}
		// Each picture is shrunk by the margin, which leaves a gap between cells; for a 60px icon
		// with four avatars, picWidth is 30 - 2 = 28.
		picWidth -= margin;
		picHeight -= margin;
		
		Bitmap[] bm = new Bitmap[chatNum];
		int j = 0;
		for (String avatar : avatarArray) {
			if (j >= chatNum) {
				break;
			}
			// getAvatarBitmap substitutes the blank drawable when a file is missing or
			// undecodable, so the loop always fills bm[j].
			Bitmap bitmap = Utils.getAvatarBitmap(avatar, context);
			
			// The scale is the target cell size over the source size, multiplied by the display
			// density.
			float scaleW = ((float)picWidth/bitmap.getWidth()) *
					context.getResources().getDisplayMetrics().density;
			float scaleH = ((float)picHeight/bitmap.getHeight()) *
					context.getResources().getDisplayMetrics().density;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH);
			
			bm[j] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 
					bitmap.getHeight(), matrix, false);
			// The source is recycled once the scaled copy exists; the copy is what the layer uses.
			bitmap.recycle();
			j++;
		}
		
		Drawable[] drawArray = new Drawable[chatNum];
		for (int i=0; i<chatNum; ++i) {
			drawArray[i] = new BitmapDrawable(bm[i]);
		}
		LayerDrawable layerDrawable = new LayerDrawable(drawArray);

		int left, top; 
		// insetWidth and insetHeight are the cell pitch, the picture size plus the margin.
		int insetWidth = picWidth + margin;
		int insetHeight = picHeight + margin;
		// Each setLayerInset gives left, top, right and bottom insets from the icon edges. The
		// right inset is iconWidth - left - picWidth, so every layer keeps picWidth. With a 60px
		// icon, four avatars and a pitch of 30, layer 1 gets left 31 and right 60 - 31 - 28 = 1.
		switch (chatNum) {
		case 1:
			layerDrawable.setLayerInset(0, 1, 1, 1, 1);
			break;
				
		// Two pictures sit side by side, shifted down half a pitch so the pair is vertically
		// centered.
		case 2:
			left = margin/2;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth + 1;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		// One picture centered on the top row, with two side by side below it.
		case 3:
			left = insetWidth/2 + 1;
			top = margin/2;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			left = margin/2;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);

			left = insetWidth + 1;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(2, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		case 4:
			left = margin/2;
			top = margin/2;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-1-picWidth, iconWidth-1-picHeight);
			
			left = insetWidth + 1;
			top = margin/2;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			left = margin/2;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(2, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);

			left = insetWidth + 1;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(3, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		// Two pictures on top, offset half a pitch both ways, then three across at one and a half
		// pitches down.
		case 5:
			left = insetWidth/2 + 1;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth*3/2 + 1;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);

			left = margin/2;
			top = insetHeight*3/2 + 1;
			layerDrawable.setLayerInset(2, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth + 1;
			top = insetHeight*3/2 + 1;
			layerDrawable.setLayerInset(3, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth*2 + 1;
			top = insetHeight*3/2 + 1;
			layerDrawable.setLayerInset(4, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		// Two rows of three, using i%3 for the column and i/3 for the row, pushed down half a
		// pitch so both rows are centered.
		case 6:
			for (int i=0; i<chatNum; ++i) {
				left = i%3*insetWidth + 1;
				top = insetHeight/2 + 1 + i/3*insetHeight;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		// Index 0 maps to grid cell 1, the top middle, and indexes 1 to 6 map to cells 3 to 8,
		// which fill the two lower rows.
		case 7:
			for (int i=0; i<chatNum; ++i) {
				int tmpi = i;
				if (i == 0) {
					tmpi = 1;
				} else {
					tmpi += 2;
				}
				
				left = tmpi%3*insetWidth + 1;
				top = tmpi/3*insetHeight + 1;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		// Two top pictures are centered as a pair by the half-pitch offset; indexes 2 to 7 map to
		// cells 3 to 8 of the lower rows.
		case 8:
			left = insetWidth/2 + 1;
			top = margin/2;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			left = insetWidth*3/2 + 1;
			top = margin/2;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			for (int i=2; i<chatNum; ++i) {
				int tmpi = i+1;
				left = tmpi%3*insetWidth + 1;
				top = tmpi/3*insetHeight + 1;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		// A full 3x3 grid; for a 60px icon the pitch is 20, so index 4 sits at left 21 and top 21
		// with a right inset of 60 - 21 - 18 = 21.
		case 9:
			for (int i=0; i<chatNum; ++i) {
				left = i%3*insetWidth + 1;
				top = i/3*insetHeight + 1;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		default:
			break;
		}
		
		return layerDrawable;
	}
	
	/**
	 * 根据头像文件获得的bitmap组合成layerdrawable
	 * @param files 头像文件数组
	 * @param size	图标大小
	 */
	public static LayerDrawable composeMutiChatIconFromFile(
			ArrayList<File> files, Context context, float size) {
		if (null == files || null == context || files.size() == 0) {
			return null;
		}
		
		int iconWidth = Utils.dip2px(context, size);
		int margin = 2;
		int chatNum = (files.size() > 9) ? 9 : files.size();
		int picWidth;
		int picHeight;
		switch (chatNum) {
		case 1:
			picWidth = iconWidth;
			picHeight = iconWidth;
			break;
			
		case 2:
		case 3:
		case 4:
			picWidth = iconWidth/2;
			picHeight = iconWidth/2;
			break;
			
		default:
			picWidth = iconWidth/3;
			picHeight = iconWidth/3;
			break;
		}
		picWidth -= margin;
		picHeight -= margin;
		
		Bitmap[] bm = new Bitmap[chatNum];
		int j = 0;
		for (File file : files) {
			if (j >= chatNum) {
				break;
			}
			// The File overload of getAvatarBitmap also falls back to the blank drawable, so every
			// slot gets a bitmap.
			Bitmap bitmap = Utils.getAvatarBitmap(file, context);
			
			float scaleW = ((float)picWidth/bitmap.getWidth()) *
					context.getResources().getDisplayMetrics().density;
			float scaleH = ((float)picHeight/bitmap.getHeight()) *
					context.getResources().getDisplayMetrics().density;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH);
			
			bm[j] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 
					bitmap.getHeight(), matrix, false);
			bitmap.recycle();
			j++;
		}
		
		Drawable[] drawArray = new Drawable[chatNum];
		for (int i=0; i<chatNum; ++i) {
			drawArray[i] = new BitmapDrawable(bm[i]);
		}
		LayerDrawable layerDrawable = new LayerDrawable(drawArray);

		int left, top; 
		int insetWidth = picWidth + margin;
		int insetHeight = picHeight + margin;
		switch (chatNum) {
		case 1:
			layerDrawable.setLayerInset(0, 1, 1, 1, 1);
			break;
				
		case 2:
			left = margin/2;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth + 1;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		case 3:
			left = insetWidth/2 + 1;
			top = margin/2;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			left = margin/2;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);

			left = insetWidth + 1;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(2, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		case 4:
			left = margin/2;
			top = margin/2;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-1-picWidth, iconWidth-1-picHeight);
			
			left = insetWidth + 1;
			top = margin/2;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			left = margin/2;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(2, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);

			left = insetWidth + 1;
			top = insetHeight + 1;
			layerDrawable.setLayerInset(3, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		case 5:
			left = insetWidth/2 + 1;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth*3/2 + 1;
			top = insetHeight/2 + 1;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);

			left = margin/2;
			top = insetHeight*3/2 + 1;
			layerDrawable.setLayerInset(2, left, top, 
					iconWidth-1-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth + 1;
			top = insetHeight*3/2 + 1;
			layerDrawable.setLayerInset(3, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			
			left = insetWidth*2 + 1;
			top = insetHeight*3/2 + 1;
			layerDrawable.setLayerInset(4, left, top, 
					iconWidth-left-picWidth, iconWidth-top-picHeight);
			break;
				
		case 6:
			for (int i=0; i<chatNum; ++i) {
				left = i%3*insetWidth + 1;
				top = insetHeight/2 + 1 + i/3*insetHeight;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		case 7:
			for (int i=0; i<chatNum; ++i) {
				int tmpi = i;
				if (i == 0) {
					tmpi = 1;
				} else {
					tmpi += 2;
				}
				
				left = tmpi%3*insetWidth + 1;
				top = tmpi/3*insetHeight + 1;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		case 8:
			left = insetWidth/2 + 1;
			top = margin/2;
			layerDrawable.setLayerInset(0, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			left = insetWidth*3/2 + 1;
			top = margin/2;
			layerDrawable.setLayerInset(1, left, top, 
					iconWidth-left-picWidth, iconWidth-1-picHeight);
			
			for (int i=2; i<chatNum; ++i) {
				int tmpi = i+1;
				left = tmpi%3*insetWidth + 1;
				top = tmpi/3*insetHeight + 1;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		case 9:
			for (int i=0; i<chatNum; ++i) {
				left = i%3*insetWidth + 1;
				top = i/3*insetHeight + 1;
				layerDrawable.setLayerInset(i, left, top, 
						iconWidth-left-picWidth, iconWidth-top-picHeight);
			}
			break;
				
		default:
			break;
		}
		
		return layerDrawable;
	}
	
	
	/**
	 * 根据本地头像文件获得需要显示的Bitmap
	 * @param avatarfile 文件路径
	 */
	public static Bitmap getAvatarBitmap(String avatarfile, Context context) {
		// An empty path skips the file check and goes straight to the fallback drawable.
		Bitmap bitmap = null;
		if (avatarfile.length() > 0) {
			File file = new File(avatarfile);
			if (file.exists()) {
				try {
					// An OutOfMemoryError while decoding is logged and treated like a missing
					// file, and the fallback is used.
					bitmap = BitmapFactory.decodeStream(getStreamFromFile(file.getAbsolutePath()));
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OOM", e);
				}
			}
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The fallback comes from loadBitmapFromResource, which may itself return null if the
		// resource cannot be read.
		bitmap = loadBitmapFromResource(context.getResources(), R.drawable.blank);
		return bitmap;
	}
	
	/**
	 * 根据本地头像文件获得需要显示的Bitmap
	 * @param file 文件
	 */
	public static Bitmap getAvatarBitmap(File file, Context context) {
		Bitmap bitmap = null;
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeStream(getStreamFromFile(file.getAbsolutePath()));
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OOM", e);
			}
			if (bitmap != null) {
				return bitmap;
			}
		}
		bitmap = loadBitmapFromResource(context.getResources(), R.drawable.blank);
		return bitmap;
	}
	
	/**
	 * 通过本地图片的文件路径返回stream
	 * @param path 文件路径
	 * @return stream
	 */
	public static InputStream getStreamFromFile(String path) {
		// Returns null when the file does not exist; otherwise the caller receives an open
		// FileInputStream wrapped so that skip keeps going until it has skipped the full count.
		InputStream stream;
		try {
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(new File(path));
				stream = new FlushedInputStream(fis);
			} else {
				stream = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			stream = null;
		}
		return stream;
	}
	
	/**
	 * This Class makes sure that the input stream skips the asked for amount of
	 * bytes
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		/**
		 * Repeats skip until n bytes are skipped or EOF is reached. When the inner stream skips 0,
		 * one byte is read to force progress, so the result is below n only at end of stream.
		 */
		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int theByte = read();
					if (theByte < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	
	/**
	 * 加载单个资源图片，内存不足时增大采样率重试
	 * @param resource
	 * @param filename 资源id
	 */
	public static Bitmap loadBitmapFromResource(Resources resource, int filename) {
		// First pass decodes bounds only; when no size is reported, it returns null without
		// allocating pixels.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resource, filename, options);
		if (options.outHeight <= 0 || options.outWidth <= 0) {
			return bitmap;
		}
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		// A decode returning null exits with null at once. A thrown error, such as running out of
		// memory, triggers a garbage-collection request and a retry with inSampleSize one higher:
		// 1 gives full size, 2 gives half width and height, 3 gives a third.
		while (bitmap == null) {
			try {
				bitmap = BitmapFactory.decodeResource(resource, filename, options);
				if (bitmap != null)
					break;
				else {
					return bitmap;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				System.gc();
				bitmap = null;
				options.inSampleSize++;
			}
		}
		return bitmap;
	}
}
