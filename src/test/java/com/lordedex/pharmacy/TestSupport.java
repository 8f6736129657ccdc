package com.lordedex.pharmacy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedex.pharmacy.manager.ProfileManager;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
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
}
