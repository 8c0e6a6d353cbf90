/*
 * Sets up process-wide state when the app starts: a singleton handle, a private preferences file,
 * the city database, a shared date formatter, the image loader with two display presets, and the
 * Baidu map manager. onCreate runs these steps in a fixed order. The instance is stored first
 * because later steps and the map listener reach the app through getInstance. The results are
 * exposed through static fields and getters.
 */
package com.android.yesicity.global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.android.yesicity.R;
import com.android.yesicity.db.CityDB;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;

public class YesicityApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static  YesicityApplication mInstance = null;
	private static SimpleDateFormat formatter;
	public static DisplayImageOptions userOptions;
	public static DisplayImageOptions shopOptions;
	public SharedPreferences sharedPreferences;
	
	public BMapManager mBMapManager = null;
	
    @Override
    public void onCreate() {
    	
        super.onCreate();        
        // This must come first, because the toasts in initEngineManager and MyGeneralListener call
        // getInstance, which would otherwise return null.
        mInstance = this;
        // Opens the private preferences file that getAccessToken and getUserId read; it must be
        // assigned before either of them is called.
        sharedPreferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);
        migrateDB();
        // Chooses a 24-hour pattern or an am/pm pattern to match the device setting at startup; a
        // later change to that setting is not picked up until the process restarts.
        setFormatter(new SimpleDateFormat(DateFormat.is24HourFormat(getApplicationContext()) ? 
        		"最后更新： yyyy-MM-dd HH:mm" : "最后更新  yyyy-MM-dd ahh:mm"));

        //////// init image loader
        if (!ImageLoader.getInstance().isInited()) {
    		// Runs only when the loader is not yet set up. Settings: thread priority NORM_PRIORITY
    		// - 2 = 3, five threads, an LRU memory cache of 6 * 1024 * 1024 = 6291456 bytes,
    		// MD5-named disk files, and LIFO order so the most recently requested image loads
    		// first.
    		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
    				.threadPriority(Thread.NORM_PRIORITY - 2)
    				.threadPoolSize(5)
    				.memoryCache(new LruMemoryCache(6 * 1024 * 1024))
    				.memoryCacheSize(6 * 1024 * 1024)
    				.discCacheFileNameGenerator(new Md5FileNameGenerator())
    				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
    		ImageLoader.getInstance().init(config);
        }
		initImageOptions();
		initEngineManager(this);
	
    }
        
    public void initEngineManager(Context context) {
        // An existing manager is reused, but init is called on every invocation. A false return
        // only shows a toast, and the manager is kept.
        if (mBMapManager == null) {
        	mBMapManager = new BMapManager(context);
        }
        
        if (!mBMapManager.init(new MyGeneralListener())) {
        	Toast.makeText(YesicityApplication.getInstance().getApplicationContext(), 
        		"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }
    
    public static YesicityApplication getInstance() {
    	return mInstance;
    }
    
    private void migrateDB() {
    	
    	// Runs during onCreate, before the image loader and the map manager are set up.
    	CityDB db = CityDB.getInstance(getApplicationContext());
    	db.initDB();
    }
    
    public void initImageOptions() {
		// The two presets differ only in their placeholder: avatar_demo for users and blank for
		// shops. The placeholder shows while loading, for an empty URI and on failure. Both
		// presets cache in memory and on disk and scale images to the exact size.
		userOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.avatar_demo)
		.showImageForEmptyUri(R.drawable.avatar_demo)
		.showImageOnFail(R.drawable.avatar_demo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		shopOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.blank)
		.showImageForEmptyUri(R.drawable.blank)
		.showImageOnFail(R.drawable.blank)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
    }
    
    /**
     * Null until onCreate calls setFormatter.
     */
    public static SimpleDateFormat getFormatter() {
		return formatter;
	}
	public static void setFormatter(SimpleDateFormat formatter) {
		YesicityApplication.formatter = formatter;
	}
	
	public String getAccessToken() {
		// Falls back to an empty string when no token has been stored.
		return sharedPreferences.getString(Constant.ACCESS_TOKEN, "");
	}
	
	public int getUserId() {
		// Falls back to 0 when no user id has been stored.
		return sharedPreferences.getInt(Constant.USER_ID, 0);
	}

	/**
	 * The class is static, so it holds no reference to the application and reaches it through
	 * getInstance.
	 */
	static class MyGeneralListener implements MKGeneralListener {

		/**
		 * Only codes 2 and 3 produce a toast; every other network state is ignored.
		 */
		@Override
		public void onGetNetworkState(int iError) {
			// 2: network connection error, 3: network data error
			if (iError == 2) {
				Toast.makeText(YesicityApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
				    Toast.LENGTH_LONG).show();
			}
			else if (iError == 3) {
				Toast.makeText(YesicityApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
				    Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 0 means the key check passed; any other code is shown in the error toast with its
			// value appended.
			if (iError != 0) {
				Toast.makeText(YesicityApplication.getInstance().getApplicationContext(), 
	                    "请在 DemoApplication.java文件输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(YesicityApplication.getInstance().getApplicationContext(), "key认证成功", Toast.LENGTH_LONG)
                .show();
			}
			
		}

	}
}
