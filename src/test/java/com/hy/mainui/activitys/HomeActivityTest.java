/*
 * Robolectric tests that drive HomeActivity through its lifecycle and check its effects from
 * outside: fragments, tab visibility, log lines, toasts, dialogs, popups, started intents and
 * EventBus registration. Helpers record every launched activity in started, so tearDown can
 * destroy those still alive and stop the local HTTP servers held in servers. Every test relies on
 * that cleanup, because EventBus and TimeTools.lastPauseTime are static. Background work is
 * awaited by idling the main looper and polling logs or ReplacementServer.REPORTS with short
 * sleeps.
 */
package com.hy.mainui.activitys;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import cn.hycalendar.mainui.R;

import com.blankj.utilcode.util.UtilsTransActivity4MainProcess;
import com.google.android.material.tabs.TabLayout;
import com.hy.mainui.events.TabWeatherLocationEvent;
import com.hy.mainui.fragments.CalendarFragment;
import com.hy.mainui.utils.TimeTools;
import com.hymodule.city.SelectedCityEntity;
import com.hyui.mainsdk.activitys.AddCityActivity;
import com.hyui.mainsdk.events.*;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Tag whose log lines the tests search for HomeActivity's steps, matched by substring.
     */
    static final String LOG = "Lucky_HomeActivity";

    /**
     * Every activity launched here, in order, so index 0 is the first launch.
     */
    final List<ActivityController<HomeActivity>> started = new ArrayList<>();
    /**
     * Replaced, not appended to, by customUpdate and ipReportOnlyInsideWindow; an empty list means
     * nothing to stop.
     */
    List<HttpServer> servers = List.of();

    @After
    public void tearDown() {
        servers.forEach(server -> server.stop(0));
        // EventBus is static: none may stay registered.
        started.stream().filter(c -> !c.get().isDestroyed()).forEach(c -> c.pause().stop().destroy());
    }

    ActivityController<HomeActivity> launch() {
        // setup runs create, start, postCreate, resume and visible, so the activity is resumed on
        // return.
        started.add(Robolectric.buildActivity(HomeActivity.class).setup());
        return started.get(started.size() - 1);
    }

    static void idle() {
        // Runs every task due on the main looper now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String tag, String text) {
        // ShadowLog keeps every line since the last clear, so earlier tests' or launches' lines
        // still match unless cleared.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    static View tab(HomeActivity home, int position) {
        // The TabLayout's first child is the strip holding one view per tab, so position picks a
        // tab's own view to click or inspect.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(position);
    }

    /** Launches with the update server at that version (none for 0); true when the custom update is taken. */
    boolean customUpdate(int newest) throws Exception {
        // Stops any earlier server first, so the port can be bound again.
        servers.forEach(server -> server.stop(0));
        servers = newest > 0 ? ReplacementServer.start(newest, 18080) : List.of();
        // Cleared so that only this launch's lines are matched below.
        ShadowLog.clear();
        launch();
        // Moves the main looper two seconds ahead, so work delayed up to then after launch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The result may come from another thread. This polls up to 100 times at 50 ms each, about
        // five seconds, idling each time to deliver whatever was posted to the main thread.
        for (int i = 0; i < 100 && !logged(LOG, "自定义升级"); i++) {
            Thread.sleep(50);
            idle();
        }
        // Exactly one update path must run: either the custom update opened, or the other upgrade
        // check logged "started" under its own tag.
        assertNotEquals(logged(LOG, "自定义升级开启"), logged("BuglyStandIn", "started"));
        return logged(LOG, "自定义升级开启");
    }

    /** The start command runs this one. */
    @Test
    public void start() throws Exception {
        // Server version 1 must not open the custom update, so the other upgrade path runs.
        assertFalse(customUpdate(1));
        ActivityController<HomeActivity> controller = started.get(0);
        HomeActivity home = controller.get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof CalendarFragment);
        // With the shadow package manager's install time, tab 2 is shown and tab 3 hidden.
        assertEquals(View.VISIBLE, tab(home, 2).getVisibility());
        assertEquals(View.GONE, tab(home, 3).getVisibility());
        // Reading with default false proves that the key was actually written as true on first
        // launch.
        assertTrue(home.getSharedPreferences("location", Context.MODE_PRIVATE).getBoolean("need_auto_location", false));
        assertTrue(EventBus.getDefault().isRegistered(home));
        // Destroying must unregister from EventBus, the same state tearDown guards.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(home));

        // Setting the first install to now makes the app count as freshly installed, and the next
        // launch must hide tab 2.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).firstInstallTime = System.currentTimeMillis();
        HomeActivity fresh = launch().get();
        assertEquals(View.GONE, tab(fresh, 2).getVisibility());
        // start must launch HomeActivity itself from the given context.
        HomeActivity.start(fresh);
        assertEquals(HomeActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailFollowsPickedDate() {
        HomeActivity home = launch().get();
        CalendarFragment calendar = (CalendarFragment) home.mCalendarFragment;
        // Month is 0-based, so 0 is the first month. The view argument is unused by
        // onSelectedDayChange.
        calendar.onSelectedDayChange(null, 2026, 0, 15);
        home.selectTab(1);
        idle();
        // Switching to tab 1 hides the calendar rather than removing it, and the detail text must
        // show the date picked before the switch.
        assertTrue(calendar.isHidden());
        assertTrue(((TextView) home.mDetailFragment.getView()).getText().toString().startsWith("2026年1月15日 星期四"));
        home.selectTab(0);
        idle();
        // A second pick must reach the detail when it is shown again, which onHiddenChanged
        // handles. The check also covers the ICU lunar line.
        calendar.onSelectedDayChange(null, 2026, 1, 17);
        home.selectTab(1);
        idle();
        String text = ((TextView) home.mDetailFragment.getView()).getText().toString();
        assertTrue(text, text.startsWith("2026年2月17日 星期二") && text.contains("正月初一"));
        // The detail fragment is added under its class name as tag, and the second switch reuses
        // it rather than replacing it.
        assertSame(home.mDetailFragment, home.getSupportFragmentManager().findFragmentByTag("CalendarDetailFragment"));
    }

    @Test
    public void weatherTabOpensMiniProgram() {
        HomeActivity home = launch().get();
        // Clicking the weather tab must open the mini program, while selection stays on tab 0.
        tab(home, 2).performClick();
        assertTrue(logged("WeChatStandIn", "openMiniProgramWeather"));
        assertEquals(0, ((TabLayout) home.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void backReturnsToCalendarThenAsksToQuit() {
        HomeActivity home = launch().get();
        home.selectTab(1);
        idle();
        // A first back press from tab 1 returns to the calendar tab and fragment instead of
        // leaving.
        home.onBackPressed();
        idle();
        assertEquals(0, ((TabLayout) home.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertSame(home.mCalendarFragment, home.mCurrentFragment);
        // A second back press on the calendar shows the exit popup, and its cancel child must
        // dismiss it without finishing.
        home.onBackPressed();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // children: message, 退出, 取消
        ((ViewGroup) window.getContentView()).getChildAt(2).performClick();
        assertFalse(window.isShowing() || home.isFinishing());
        // The exit child, index 1, must finish the activity.
        home.onBackPressed();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void interstitialOnFirstCreationAndAfterLongPause() {
        // The field is static, so it is reset here.
        TimeTools.lastPauseTime = 0;
        ActivityController<HomeActivity> controller = launch();
        // First creation must start both the interstitial and the reward ad loads.
        assertTrue(logged("AdsStandIn", "adsLoad NewInsert") && logged("AdsStandIn", "loadRewardAd"));
        controller.pause();
        // Moving the recorded pause 61 s into the past makes the next resume count as coming after
        // a long pause.
        TimeTools.lastPauseTime -= 61_000;
        controller.resume();
        assertTrue(logged("newinsert", "从onResume中加载NewInsert"));
        ShadowLog.clear();
        // An immediate pause and resume must not load it again.
        controller.pause().resume();
        assertFalse(logged("newinsert", "从onResume中加载NewInsert"));
    }

    @Test
    public void updateCheck() throws Exception {
        // Version 2 must open the custom update. With no server the check fails, and the update
        // must not open.
        assertTrue(customUpdate(2));
        assertFalse(customUpdate(0));
    }

    /** Server time follows Robolectric's clock here, which the test sets. */
    @Test
    @Config(instrumentedPackages = "com.hymodule.common.Constants")
    public void ipReportOnlyInsideWindow() throws Exception {
        // Only the second lookup address answers.
        servers = ReplacementServer.start(1, 18080);
        // The list is static, so it is cleared of earlier tests' reports.
        ReplacementServer.REPORTS.clear();
        HomeActivity home = launch().get();
        // At Robolectric's starting clock, the launch falls outside the window and logs that no
        // report is due.
        assertTrue(logged(LOG, "事件没到 不用上报"));
        long buildTime = 1781007634554L;
        // The window is probed at both edges, in hours of 3,600,000 ms after buildTime.
        long hour = 3_600_000L;
        // Exactly 2 hours after buildTime, 7,200,000 ms, is still outside, and one millisecond
        // later is inside, so the lower bound is exclusive.
        SystemClock.setCurrentTimeMillis(buildTime + 2 * hour);
        assertFalse(home.isBuildTimeIn(2, 192));
        SystemClock.setCurrentTimeMillis(buildTime + 2 * hour + 1);
        assertTrue(home.isBuildTimeIn(2, 192));
        // A launch inside the window must post exactly one report built from the looked-up
        // address. REPORTS is polled for about five seconds, since the report runs off the main
        // thread.
        launch();
        for (int i = 0; i < 100 && ReplacementServer.REPORTS.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("我的ip:127.0.0.1"), ReplacementServer.REPORTS);
        // At 192 hours, 691,200,000 ms, the upper edge is outside as well.
        SystemClock.setCurrentTimeMillis(buildTime + 192 * hour);
        assertFalse(home.isBuildTimeIn(2, 192));
    }

    static void grant() {
        // Grants both location permissions to the whole application, so later checks in the test
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
    }

    static void answerDialog(int button) {
        // Idles so that the dialog shows, clicks the given button, then idles again to run what
        // the click queued.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    // Robolectric enables only GPS.
    static void locate() {
        // A GPS fix delivered to any pending single-update listener; idle then runs the
        // main-looper callback.
        locationManager().simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        idle();
    }

    /** The next activity home started is AddCityActivity for code 1 with these flags. */
    static void assertAddCity(HomeActivity home, boolean locating, boolean unavailable) {
        // Expected and actual are joined into one string, so one assertEquals compares class,
        // request code and both flags. The defaults are the opposite of the expected values, so a
        // missing extra fails.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AddCityActivity.class.getName() + 1 + locating + unavailable, started.intent.getComponent().getClassName()
                + started.requestCode + started.intent.getBooleanExtra("locating", !locating) + started.intent.getBooleanExtra("location_unavailable", !unavailable));
    }

    @Test
    public void weatherLocationWithoutPermissionAsksFirst() {
        HomeActivity home = launch().get();
        // Without permission, the event shows the permission dialog. Allowing it logs a request
        // tagged tag_tab3 and opens the city picker flagged as locating.
        EventBus.getDefault().post(new TabWeatherLocationEvent());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(logged(LOG, "requestLocation in HomeActivity tag=tag_tab3"));
        assertAddCity(home, true, false);
        EventBus.getDefault().post(new TabWeatherLocationEvent());
        // Denying opens the picker flagged as location unavailable instead.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertAddCity(home, false, true);
    }

    @Test
    public void weatherLocationWithPermission() {
        HomeActivity home = launch().get();
        grant();
        EventBus.getDefault().post(new TabWeatherLocationEvent());
        // With permission, a toast announces the update, and the fix that follows opens the mini
        // program.
        assertEquals("正在更新位置信息", ShadowToast.getTextOfLatestToast());
        locate();
        assertTrue(logged("WeChatStandIn", "openMiniProgramWeather"));
        // With GPS off, no provider remains, and the picker must open flagged as unavailable.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        EventBus.getDefault().post(new TabWeatherLocationEvent());
        assertAddCity(home, false, true);
    }

    @Test
    public void requestLocationPermissionEvent() {
        launch();
        // Without permission, the event asks first, and allowing logs a request tagged with the
        // event's name.
        EventBus.getDefault().post(new RequestLocationPermissionEvent());
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(logged(LOG, "tag=RequestLocationPermissionEvent"));
        grant();
        // With permission, it locates directly, must log the fix reply, and must not open the mini
        // program.
        EventBus.getDefault().post(new RequestLocationPermissionEvent());
        locate();
        assertTrue(logged(LOG, "单独定位返回"));
        assertFalse(logged("WeChatStandIn", "openMiniProgramWeather"));
    }

    @Test
    public void systemPermissionDenied() {
        HomeActivity home = launch().get();
        home.requestLocation(HomeActivity.TAG_TAB3);
        // requestLocation goes through the utilcode permission helper activity, which is built
        // here from the intent it started.
        Intent helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity request = Robolectric.buildActivity(UtilsTransActivity4MainProcess.class, helper).setup().get();
        // Both results are -1, PackageManager.PERMISSION_DENIED. The denial must show its toast
        // and open the picker flagged as unavailable.
        request.onRequestPermissionsResult(1, new String[] {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, new int[] {-1, -1});
        assertEquals("您未授予定位权限，将无法为您获取当地天气", ShadowToast.getTextOfLatestToast());
        assertAddCity(home, false, true);
    }

    @Test
    public void addCityReturnsPickedCity() {
        HomeActivity home = launch().get();
        // Opens the picker directly, taps the first city, and feeds the result back to home, which
        // must log handling it.
        AddCityActivity.startForResult(home, false, true, 1);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class, intent).setup().get();
        // position 0 is the header
        shadowOf((ListView) ((ViewGroup) addCity.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(addCity).getResultCode());
        assertEquals("北京", shadowOf(addCity).getResultIntent().getStringExtra("city"));
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(addCity).getResultIntent());
        assertTrue(logged(LOG, "手动选中tab2 ....1"));
    }

    @Test
    public void realTimeWeatherEvent() {
        launch();
        // Two posts, one with a null entity, must log 跳转雷达 once each, two lines in all.
        EventBus.getDefault().post(new RealTimeWeatherEvent(new SelectedCityEntity(true, "北京市", "海淀区", "中关村", "116.3", "39.9")));
        EventBus.getDefault().post(new RealTimeWeatherEvent(null));
        assertEquals(2, ShadowLog.getLogsForTag(LOG).stream().filter(item -> item.msg.equals("跳转雷达")).count());
    }
}
