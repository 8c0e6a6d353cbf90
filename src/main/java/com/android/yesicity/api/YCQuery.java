/*
 * Holds one shared instance that owns two Retrofit adapters and hands out service proxies built
 * from them. The constructor builds both adapters once: restAdapter, on the api endpoint with
 * logging off and RestErrorHandler, backs every service except AuthService, which comes from
 * authAdapter on the site root with Retrofit's default error handling. Each getter creates its
 * proxy on first call and returns the cached one afterwards. Both endpoints pass through host, so
 * yesicity.host must be set before the first getInstance call to take effect.
 */
package com.android.yesicity.api;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 整个应用基本请求的入口类，所有的请求都收口于此。
 */
public class YCQuery {

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static YCQuery query;

    private RestAdapter restAdapter;

    /**
     * Points at the site root instead of the api path and has no custom error handler.
     */
    private RestAdapter authAdapter;

    private UserService userService;

    private AuthService authService;

    private NotificationAPI notificationAPI;

    private ShopService shopService;

    private ItemService itemService;

    private MessageService messageService;

    private TimelineService timelineService;

    private UserAddressesService addressesService;

    private EventService eventService;

    private GroupService groupService;

    private VideoService videoService;

    private SpecialService specialService;

    private CouponService couponService;

    private YCQuery() {
        /**
         * 正常访问的 {@link retrofit.RestAdapter} 。
         */
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(host("https://www.api-host.example//api"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new RestErrorHandler())
                .build();
        /**
         * 用于授权的 {@link retrofit.RestAdapter} 。
         */
        authAdapter = new RestAdapter.Builder()
                .setEndpoint(host("https://www.api-host.example/"))
                .build();
    }

    /** The system property yesicity.host, when set, replaces the scheme and host of a backend URL. */
    public static String host(String url) {
        String host = System.getProperty("yesicity.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public static YCQuery getInstance() {
        // Both adapters, and so the host lookup, are built here on the first call.
        if (query == null) {
            query = new YCQuery();
        }
        return query;
    }

    /**
     * @return 返回 {@link com.android.yesicity.api.UserService} 对象。
     */
    public UserService getUserService() {
        // Built once and cached; every later call returns the same proxy, as in the other getters.
        if (userService == null) {
            userService = restAdapter.create(UserService.class);
        }

        return userService;
    }

    /**
     * @return 返回 {@link com.android.yesicity.api.AuthService} 对象。
     */
    public AuthService getAuthService() {
        if (authService == null) {
            // Only getter that uses authAdapter, so AuthService requests go to the site root.
            authService = authAdapter.create(AuthService.class);
        }
        return authService;
    }

    /**
     * @return 返回 {@link com.android.yesicity.api.NotificationAPI} 对象。
     */
    public NotificationAPI getNotificationAPI() {
        if (notificationAPI == null) {
            notificationAPI = restAdapter.create(NotificationAPI.class);
        }
        return notificationAPI;
    }

    public MessageService getMessageService() {
        if (messageService == null) {
            messageService = restAdapter.create(MessageService.class);
        }
        return messageService;
    }

    public TimelineService getTimelineService() {
        if (timelineService == null) {
            timelineService = restAdapter.create(TimelineService.class);
        }
        return timelineService;
    }

    /** 返回商城对象 {@link com.android.yesicity.api.ShopService} */
    public ShopService getShopService() {
        if (shopService == null) {
            shopService = restAdapter.create(ShopService.class);
        }
        return shopService;
    }

    public ItemService getItemService() {
        if (itemService == null) {
            itemService = restAdapter.create(ItemService.class);
        }
        return itemService;
    }

    public UserAddressesService getUserAddressesService() {
        if (addressesService == null) {
            addressesService = restAdapter.create(UserAddressesService.class);
        }
        return addressesService;
    }

    /** 获取活动信息 {@link com.android.yesicity.api.EventService} */
    public EventService getEventService() {
        if (eventService == null) {
            eventService = restAdapter.create(EventService.class);
        }
        return eventService;
    }

    /** 返回 {@link com.android.yesicity.api.GroupService} 对象 */
    public GroupService getGroupService() {
        if (groupService == null) {
            groupService = restAdapter.create(GroupService.class);
        }
        return groupService;
    }

    /** 返回视频服务 {@link com.android.yesicity.api.VideoService} */
    public VideoService getVideoService() {
        if (videoService == null) {
            videoService = restAdapter.create(VideoService.class);
        }
        return videoService;
    }

    public SpecialService getSpecialService() {
        if (specialService == null) {
            specialService = restAdapter.create(SpecialService.class);
        }
        return specialService;
    }

    public CouponService getCouponService() {
        if (couponService == null) {
            couponService = restAdapter.create(CouponService.class);
        }
        return couponService;
    }

    /**
     * Returns each failure unchanged, so Retrofit hands that same RetrofitError to
     * Callback.failure or throws it from a synchronous call such as registerUser.
     */
    class RestErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            Response r = cause.getResponse();
            // There is no response when the request failed before any HTTP reply, for example on a
            // network error.
            if (r != null) {
                r.getStatus();
            }
            return cause;
        }
    }
}
