package com.lordedex.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.lordedex.pharmacy.manager.ProfileManager;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;
import okhttp3.Dispatcher;

/** The gateway stand-in shared by the job tests, and the waiting that its replies need. */
public final class TestSupport {

    private static GatewayServer gateway;

    private TestSupport() {
    }

    /** Started once, on the port that the build reserved and gave the app as pharmacy.gateway. */
    public static synchronized GatewayServer gateway() {
        if (gateway == null) {
            String address = System.getProperty("pharmacy.gateway");
            try {
                gateway = new GatewayServer();
                gateway.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
            } catch (Exception e) {
                throw new IllegalStateException("gateway stand-in at " + address, e);
            }
        }
        return gateway;
    }

    /** Runs the main looper until done holds; replies arrive from other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user signed in as the login screen leaves it: token, phone, login flag and store. */
    public static String signIn(Context context, String phone, boolean withStore) {
        String token = gateway().signedInUser(phone, withStore);
        ProfileManager profile = ProfileManager.getInstance();
        profile.setKeyToken(context, token);
        profile.setPhoneCode(context, phone);
        profile.setLoginFlag(context, "1");
        if (withStore) {
            profile.setKeyPharmacySelected(context, "{\"id\":101}");
        }
        return token;
    }

    /** The text of the latest toast: utilcode's ToastUtils shows it in a view of its own. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : textOf(toast.getView());
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textOf(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Another app on the device, as the package manager lists it (e.g. com.tencent.mm for WeChat). */
    public static void installApp(Context context, String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Waits until no OkGo request is on its way and every reply has been handled on the main looper. */
    public static void settle() {
        Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> requests.runningCallsCount() == 0 && requests.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs while the gateway stand-in, and with it OSS, does not answer; its requests are done first. */
    public static void unreachable(Runnable during) throws IOException {
        settle();
        GatewayServer gateway = gateway();
        int port = gateway.port();
        gateway.stop();
        try {
            during.run();
        } finally {
            gateway.start(port);
        }
    }

    /** The countdown task that a login screen's code button started last. */
    public static TimerTask countdown(Object login) throws ReflectiveOperationException {
        Field task = login.getClass().getDeclaredField("timerTask");
        task.setAccessible(true);
        return (TimerTask) task.get(login);
    }

    /**
     * Ends a test's screens for the next test: their replies are all handled, and the screens that
     * stay in memory (Robolectric destroys none) no longer get EventBus events.
     */
    public static void leave() {
        settle();
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The back key, as the user presses it: a popup shown over the screen gets it first. */
    public static void back(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A pull down from the top of a list, far enough for XListView to refresh. As on a device, a row under the
     * finger takes the touch until the first move, which the list takes over.
     */
    public static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 100, 200, 400, 600, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t, action, 50, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A row measured as a list measures it: the list's width, and no bound on a row without a fixed height. */
    public static View measured(View row) {
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return row;
    }

    /** An XListView at rest: its pull header takes no height, nor its footer unless load-more is on. */
    public static void assertAtRest(ListView list, boolean loadMore) {
        ListAdapter all = list.getAdapter();
        assertEquals(0, measured(all.getView(0, null, list)).getMeasuredHeight());
        assertEquals(loadMore, measured(all.getView(all.getCount() - 1, null, list)).getMeasuredHeight() > 0);
    }

    /**
     * The permission screen that utilcode starts, built as Android starts it, answered by the user: granted, or
     * denied for good (Robolectric gives no rationale to show).
     */
    public static void answerPermissions(Application app, int answer) {
        Intent ask = shadowOf(app).getNextStartedActivity();
        UtilsTransActivity screen = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
