/*
 * Hosts the app's main screen: a tab bar that switches calendar fragments inside
 * R.id.fragment_holder, plus ad loading, update checks and location permission flows. onCreate
 * builds the views, shows the calendar fragment and registers this activity on the default
 * EventBus, and onDestroy unregisters it. Fragments are created lazily, cached in fields and
 * switched by hiding the current one and showing or adding the next, so each keeps its state.
 * Location requests carry a string tag to HyLocationService, and the subscriber methods compare
 * the tags of incoming location events to decide whether to select a tab or open AddCityActivity.
 */
package com.hy.mainui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import cn.hycalendar.mainui.R;
import cn.hyweather.module.bugly.BuglyUtil;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.material.tabs.CheckTabLayout;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.haiyan.apptools.AdsLoad;
import com.haiyan.apptools.AppTools;
import com.haiyan.apptools.RewardVideo;
import com.haiyan.apptools.WeChat;
import com.hy.mainui.IPUtil;
import com.hy.mainui.events.TabWeatherLocationEvent;
import com.hy.mainui.fragments.CalendarDetailFragment;
import com.hy.mainui.fragments.CalendarFragment;
import com.hy.mainui.utils.TimeTools;
import com.hymodule.city.SelectedCityEntity;
import com.hymodule.common.Constants;
import com.hymodule.common.ToastCompat;
import com.hymodule.common.base.BaseActivity;
import com.hymodule.common.base.BaseApplication;
import com.hymodule.common.base.BaseFragment;
import com.hymodule.location.HyLocationErrorSpecialEvent;
import com.hymodule.location.HyLocationService;
import com.hymodule.location.HyLocationSpecialTag;
import com.hymodule.update.AppUpdate;
import com.hyui.mainsdk.activitys.AddCityActivity;
import com.hyui.mainsdk.dialogs.LocationPermissionRequestDialog;
import com.hyui.mainsdk.events.RealTimeWeatherEvent;
import com.hyui.mainsdk.events.RequestLocationPermissionEvent;
import com.hyui.mainsdk.fragments.MainFragment;
import com.hyui.mainsdk.utils.LocationNeedUtils;
import com.hyui.mainsdk.views.AdExitWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeActivity extends BaseActivity {

    /**
     * Request code passed to every AddCityActivity.startForResult call here; onActivityResult
     * matches it but only logs.
     */
    private static final int REQUEST_CODE_ADDCITY_ACTIVITY = 1;

    /**
     * Location tag for the weather tab flow; requestLocation shows its toast and its denial
     * fallback only for this tag, and both special-location subscribers act only when the event
     * tag equals it.
     */
    static final String TAG_TAB3 = "tag_tab3";
    static Logger mLogger = LoggerFactory.getLogger("Lucky_HomeActivity");

    private CheckTabLayout mTabLayout;

    private TabItem mTbCalendar;
    private TabItem mTbCalendarDetail;

    /**
     * Cached fragments, created on first use by showFragment and reused afterwards;
     * mCalendarFragment is created in onCreate, so the detail tab can cast it and read its date.
     */
    BaseFragment mCalendarFragment;
    BaseFragment mWeatherMainFragment;
    BaseFragment mDetailFragment;

    Fragment mCsjVideoFragment;
    /**
     * Fragment currently visible in fragment_holder; showFragmentImpl hides it before showing the
     * next one, and onBackPressed compares it with mCalendarFragment.
     */
    Fragment mCurrentFragment;
    PopupWindow mInsertWindow;
    long lastBackTime = 0L;

    public static void start(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, HomeActivity.class);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_home_activity);
        if (AppTools.needAdsTest) {
            AppTools.launchMediationTestTool(BaseApplication.getInstance());
        }
        // lastPauseTime is static and stays 0 until the first onPause in the process, so the
        // interstitial loads here only on the first creation; onResume skips the same zero case,
        // so it does not load twice.
        if (TimeTools.lastPauseTime == 0) {
            Log.d("newinsert", "从OnCreate中加载NewInsert");
            showNewInsert();
        }
        initModel();
        //初始化自动定位选项
        LocationNeedUtils.isNeedAutoLocation();
        // initView must run before checkUpdate, which posts its delayed task on mTabLayout.
        initView();
        //首次进入展示 日历首页
        showFragment("CalendarFragment", null);
        checkUpdate();
        registerEventBus();
        // IP reporting happens only while server time lies between 2 and 192 hours after the fixed
        // base used in isBuildTimeIn.
        if (isBuildTimeIn(2, 192)) {
            reportIpAddress();
        } else {
            mLogger.info("事件没到 不用上报");
        }
    }

    private void showNewInsert() {
        // Both loads require isShowCsjAds; the reward video is preloaded first only for
        // reward-video apps, then the NewInsert ad is requested.
        if (AppTools.isShowCsjAds()) {
            if (AppTools.isRewardVideoApp()) {
                RewardVideo.INSTANCE.loadRewardAd(this);
            }
            AdsLoad.adsLoad("NewInsert", this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TimeTools.lastPauseTime != 0) {
            // Example: paused at t and resumed at t+90000 ms gives 90000 > 60000, so the ad loads;
            // a resume after 30 seconds does nothing. abs also triggers a load if the clock moved
            // back by more than a minute.
            long duration = System.currentTimeMillis() - TimeTools.lastPauseTime;
            if (Math.abs(duration) > 60000) {
                Log.d("newinsert", "从onResume中加载NewInsert");
                // 上次加载插屏的时间大于一分钟 加载插屏广告
                showNewInsert();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stored on every pause so the next onResume can measure the time spent away; being
        // non-zero, it also stops onCreate of later instances from loading the ad.
        TimeTools.lastPauseTime = System.currentTimeMillis();
    }

    public boolean isBuildTimeIn(long start, long end) {
        // Compares against server time from Constants rather than the device clock.
        final long curTime = Constants.getServerTime().getTime();
        // Bounds are a fixed millisecond base plus start and end hours; 1000*60*60 is 3600000 ms,
        // so start 2 adds 7200000 and end 192 adds 691200000. Both ends are exclusive.
        final long buildTime = 1781007634554L + 1000 * 60 * 60 * start;
        final long buildTimeEnd = 1781007634554L + 1000 * 60 * 60 * end;
        return curTime > buildTime && curTime < buildTimeEnd;
    }

    private void reportIpAddress() {
        // Runs on a new background thread so the IP lookup and report stay off the main thread;
        // each call starts its own thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String ipaddress = IPUtil.getOutNetIP(HomeActivity.this, 0);
                mLogger.info("我的ip:{}", ipaddress);
                IPUtil.reportLocLac("我的ip:" + ipaddress);
            }
        }.start();
    }

    private void checkUpdate() {
        // Waits 2000 ms before checking; the callback picks the updater: when the custom update is
        // opened Bugly update stays off, when it is closed Bugly's update is initialised.
        mTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUpdate.instance().setCallback(new AppUpdate.Callback() {
                    @Override
                    public void onOpened(int code) {
                        mLogger.info("自定义升级开启，不开启bugly升级");
                    }

                    @Override
                    public void onClosed(int code) {
                        mLogger.info("自定义升级关闭，开启bugly升级");
                        // 初始化bugly升级
                        BuglyUtil.initUpdate(BaseApplication.getInstance());
                    }
                }).checkUpdate("noAppKey", "noUserId", "noToken", false, HomeActivity.this);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to a destroyed activity.
        unregisterEventBus();

        if (mInsertWindow != null && mInsertWindow.isShowing()) {
            // Dismiss is wrapped so a failure while tearing down does not crash onDestroy; the
            // exception is only printed.
            try {
                mInsertWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestLocation(String tag) {
        mLogger.info("requestLocation in HomeActivity tag={}", tag);
        // The tag is forwarded unchanged to HyLocationService.specialRequest on grant; the toast
        // and the AddCityActivity fallback apply only to TAG_TAB3.
        PermissionUtils.permission(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        if (TAG_TAB3.equals(tag)) {
                            ToastCompat.show("正在更新位置信息");
                        }
                        HyLocationService.getInstance().specialRequest(tag);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        ToastCompat.show("您未授予定位权限，将无法为您获取当地天气");
                        if (TAG_TAB3.equals(tag)) {
                            AddCityActivity.startForResult(HomeActivity.this, false, true, REQUEST_CODE_ADDCITY_ACTIVITY);
                        }
                    }
                }).request();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overwrites the saved entry under the fragments key with null, so saved fragments are not
        // restored on recreation and showFragment builds them fresh.
        outState.putParcelable("android:support:fragments", null);
    }

    private void showFragment(String fragment, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        // Flushes pending commits first so a fragment added by an earlier transaction can be found
        // by its tag instead of being added twice.
        fm.executePendingTransactions();
        Fragment newFragment = fm.findFragmentByTag(fragment);
        // Only on a tag miss is a cached field used or a new instance created; an unknown tag
        // leaves newFragment null and showFragmentImpl returns without changes.
        if (newFragment == null) {
            switch (fragment) {
                case "MAIN_FRAGMENT":
                    if (mWeatherMainFragment == null) {
                        mWeatherMainFragment = MainFragment.newInstance();
                    }
                    newFragment = mWeatherMainFragment;
                    break;
                case "CalendarFragment":
                    if (mCalendarFragment == null) {
                        mCalendarFragment = CalendarFragment.newInstance();
                    }
                    newFragment = mCalendarFragment;
                    break;
                case "CalendarDetailFragment":
                    if (mDetailFragment == null) {
                        mDetailFragment = CalendarDetailFragment.newInstance();
                    }
                    newFragment = mDetailFragment;
                    break;
                default:
                    break;
            }
        }

        showFragmentImpl(newFragment, bundle, fragment);
    }

    private void showFragmentImpl(Fragment fragment, Bundle bundle, String tag) {
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding rather than removing keeps the previous fragment's views and state for the next
        // switch.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        mCurrentFragment = fragment;
        // Arguments are replaced only when a bundle is given, so switching back to the calendar
        // keeps its existing arguments.
        if (bundle != null) {
            mCurrentFragment.setArguments(bundle);
        }

        // An added fragment only needs show; a new one is added under its tag so later
        // findFragmentByTag calls find it, with its max lifecycle set to RESUMED.
        if (mCurrentFragment.isAdded()) {
            transaction.show(mCurrentFragment).commit();
        } else {
            transaction.add(R.id.fragment_holder, mCurrentFragment, tag)
                    .setMaxLifecycle(mCurrentFragment, Lifecycle.State.RESUMED)
                    .show(mCurrentFragment)
                    .commit();
        }
    }

    public void selectTab(int tabpos) {
        // tabpos must be an existing tab index, since getTabAt returns null otherwise; selecting
        // fires the OnTabSelectedListener, which switches fragments.
        mTabLayout.getTabAt(tabpos).select();
    }

    private void initView() {
        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setCheck(new CheckTabLayout.ICheckTab() {
            @Override
            public boolean checkTabSelectable(TabLayout.Tab tab) {
                final int tabPos = tab.getPosition();
                // Position 2 opens the weather mini program and returns false, so that tab is
                // reported as not selectable.
                if (tabPos == 2) {
                    WeChat.openMiniProgramWeather(BaseApplication.getInstance());
                    return false;
                }
                return true;
            }
        });

        mTbCalendar = findViewById(R.id.tb_cal);
        mTbCalendarDetail = findViewById(R.id.tb_cal_detail);
        // 安装未满一天时隐藏第三个tab
        if (!TimeTools.isInstallOverDays(1)) {
            ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
        // 隐藏第四个tab
        ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(3).setVisibility(View.GONE);

        // Only positions 0 and 1 switch fragments; other positions fall through the switch with no
        // action.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int tabPos = tab.getPosition();
                switch (tabPos) {
                    case 0://日历
                        showFragment("CalendarFragment", null);
                        break;
                    case 1://日历详情
                        // 日历详情页传递选中日期
                        long time = ((CalendarFragment) mCalendarFragment).getSelectedDate();
                        // The selected date travels to the detail fragment as a long under
                        // bundle_calendar; the cast relies on mCalendarFragment being a
                        // CalendarFragment, which onCreate ensures.
                        Bundle bundle = new Bundle();
                        bundle.putLong("bundle_calendar", time);
                        showFragment("CalendarDetailFragment", bundle);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from any other fragment returns to the calendar tab; only on the calendar tab does
        // it show the exit ad window, anchored to fragment_holder. super is not called, so back
        // never finishes the activity directly.
        if (mCurrentFragment != mCalendarFragment) {
            selectTab(0);
        } else {
            AdExitWindow.create(HomeActivity.this).show(findViewById(R.id.fragment_holder));
        }
    }

    /**
     * 天气tab请求定位
     *
     * @param event 首页天气tab
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void onTabWeatherLocationEvent(TabWeatherLocationEvent event) {
        // Both fine and coarse location must already be granted to skip the explanatory dialog.
        boolean isGranted = PermissionUtils.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.isGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isGranted) {
            mLogger.info("................HomeShowLocationPermissionRequest");
            LocationPermissionRequestDialog.show(
                    getSupportFragmentManager(), true, false, false, new LocationPermissionRequestDialog.CallBack() {
                        @Override
                        public void onAllowed() {
                            mLogger.info("TAG_TAB3 申请权限的自定义弹窗 允许，requset");
                            // After the user allows, the permission request starts and
                            // AddCityActivity opens right away with flags true, false; a denial
                            // opens it with false, true instead.
                            HomeActivity.this.requestLocation(TAG_TAB3);
                            AddCityActivity.startForResult(HomeActivity.this, true, false, REQUEST_CODE_ADDCITY_ACTIVITY);
                        }

                        @Override
                        public void onDenied() {
                            mLogger.info("TAG_TAB3 申请权限的自定义弹窗 不允许");
                            AddCityActivity.startForResult(HomeActivity.this, false, true, REQUEST_CODE_ADDCITY_ACTIVITY);
                        }

                    });
        } else {
            requestLocation(TAG_TAB3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_ADDCITY_ACTIVITY is recognised, and it is only logged; other codes are
        // ignored.
        switch (requestCode) {
            case REQUEST_CODE_ADDCITY_ACTIVITY:
                mLogger.info("手动选中tab2 ....1");
                break;
        }
    }


    /**
     * 实时天气详情事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void onRealTimeDetail(RealTimeWeatherEvent event) {
        mLogger.info("跳转雷达");
        SelectedCityEntity homeCity = event.getmCityEntity();
        String cityName = null;
        // cityName is built only for a city flagged as a location city, by joining city, district
        // and address with no separator.
        if (homeCity != null && homeCity.getIsLocation()) {
            cityName = homeCity.getCity() + homeCity.getDistrict() + homeCity.getAddress();
        }
        if (homeCity != null) {
            homeCity.getLng();
        }
        if (homeCity != null) {
            homeCity.getLat();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void requestLocationPermission(RequestLocationPermissionEvent event) {
        // 申请定位权限
        boolean isGranted = PermissionUtils.isGranted(android.Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.isGranted(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isGranted) {
            LocationPermissionRequestDialog.show(
                    getSupportFragmentManager(), true, false, false, new LocationPermissionRequestDialog.CallBack() {
                        @Override
                        public void onAllowed() {
                            // Uses a tag other than TAG_TAB3, so requestLocation shows no toast
                            // and no AddCityActivity fallback, and the special-location
                            // subscribers do not act on it.
                            HomeActivity.this.requestLocation("RequestLocationPermissionEvent");
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
        } else {
            requestLocation("RequestLocationPermissionEvent");
        }
    }

    /**
     * 特殊定位时请求返回
     *
     * @param tag
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void onSpecialLocation(HyLocationSpecialTag tag) {
        mLogger.info("单独定位返回");
        // A successful location whose tag is TAG_TAB3 selects tab 2; other tags are only logged.
        if (TAG_TAB3.equals(tag.getmTag())) {
            mLogger.info("手动选中tab2 ....2");
            selectTab(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 0)
    public void onSpecialLocationError(HyLocationErrorSpecialEvent locEvent) {
        mLogger.info("单独定位返回");
        // A failed TAG_TAB3 location falls back to AddCityActivity with the same flags as a
        // permission denial.
        if (TAG_TAB3.equals(locEvent.getTag())) {
            AddCityActivity.startForResult(HomeActivity.this, false, true, REQUEST_CODE_ADDCITY_ACTIVITY);
        }
    }

    //注册Eventbus
    private void registerEventBus() {
        // The isRegistered check keeps EventBus from throwing on a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            mLogger.info("businfo home register");
        }
    }

    //释放Eventbus
    private void unregisterEventBus() {
        // Guarded so an unregister without a prior register is skipped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            mLogger.info("businfo home unregister");
        }
    }
}
