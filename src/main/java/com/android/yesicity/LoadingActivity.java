/*
 * Shows a splash screen for three seconds, then routes the user. A first launch goes to the guide.
 * A stored auto-login credential starts a background sign-in. Anything else clears the saved
 * session and opens sign-up. The process-wide image loader is also configured here, before other
 * screens use it. The timer task hops to the UI thread and calls afterDelay, which reads the
 * shared preferences; LoginCallback writes the returned token, id and login back into the same
 * preferences before opening the main screen.
 */
package com.android.yesicity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ab.activity.AbActivity;
import com.android.yesicity.api.BaseCallback;
import com.android.yesicity.api.RestError;
import com.android.yesicity.api.YCQuery;
import com.android.yesicity.model.SignInResponse;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends AbActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout is shown without the base activity's title bar.
        getTitleBar().setVisibility(View.GONE);
        setAbContentView(R.layout.loading);// 设置页面

        // 初始化ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(5)
                .memoryCache(new LruMemoryCache(6 * 1024 * 1024))
                .memoryCacheSize(6 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The singleton is configured once here: five worker threads below normal priority, a 6 MB
        // (6 * 1024 * 1024 = 6,291,456 bytes) LRU memory cache, disk cache files named by MD5
        // hash, and the most recently queued request served first. Init must happen before any
        // image is loaded through ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own background thread, so navigation is
                // posted to the main thread, where activities are started and finished.
                LoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afterDelay();
                    }
                });
            }
        };
        // One-shot delay of 3000 ms; the task is not repeated.
        timer.schedule(task, 3000);// 欢迎页面

    }

    private void afterDelay() {
        // The missing key defaults to false, so a fresh install always sees the guide first.
        if (!abSharedPreferences.getBoolean("showed_guide", false)) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            boolean isAutoLogin = abSharedPreferences.getBoolean("auto_login", false);
            String basicAuth = abSharedPreferences.getString("basic_auth", "");

            // Sign-in is attempted only when auto login is on and a Basic credential was saved; an
            // empty string counts as absent.
            if (isAutoLogin && !TextUtils.isEmpty(basicAuth)) {
                YCQuery.getInstance().getAuthService().signinAsync(basicAuth, new LoginCallback(this));
            } else {
                // Otherwise every stored session value is removed, so later screens cannot pick up
                // a stale token or user id.
                abSharedPreferences.edit().remove("access_token").commit();
                abSharedPreferences.edit().remove("user_id").commit();
                abSharedPreferences.edit().remove("login").commit();
                abSharedPreferences.edit().remove("basic_auth").commit();

                startActivity(new Intent(this, SignUpActivity.class));
                finish();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);// 友盟启动事件监听
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// 友盟启动事件监听
    }

    /**
     * Static and holding the activity weakly, so a pending request does not keep the splash screen
     * alive; if the activity was collected, the result is dropped.
     */
    static class LoginCallback extends BaseCallback<SignInResponse> {
        private final WeakReference<LoadingActivity> mActivity;

        public LoginCallback(LoadingActivity activity) {
            this.mActivity = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void success(SignInResponse signInResponse) {
            LoadingActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            SharedPreferences abSharedPreferences = activity.abSharedPreferences;
            // These are the same keys afterDelay clears; auto_login is written as true again, so
            // the next launch repeats this path.
            abSharedPreferences.edit().putString("access_token", signInResponse.getAccess_token()).commit();
            abSharedPreferences.edit().putInt("user_id", signInResponse.getId()).commit();
            abSharedPreferences.edit().putString("login", signInResponse.getLogin()).commit();
            abSharedPreferences.edit().putBoolean("auto_login", true).commit();

            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }

        @Override
        public void failure(RestError error) {
            LoadingActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.showToast(error.getErrorDescription());
            SharedPreferences abSharedPreferences = activity.abSharedPreferences;
            // The request is only sent when both values are set, so unless they changed meanwhile,
            // a failed sign-in still opens MainActivity with the previously stored session;
            // LoginInActivity is the fallback.
            boolean isAutoLogin = abSharedPreferences.getBoolean("auto_login", false);
            String basicAuth = abSharedPreferences.getString("basic_auth", "");

            if (isAutoLogin && !TextUtils.isEmpty(basicAuth)) {
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            } else {
                activity.startActivity(new Intent(activity, LoginInActivity.class));
                activity.finish();
            }
        }
    }
}
