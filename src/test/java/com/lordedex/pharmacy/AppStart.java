package com.lordedex.pharmacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * The start command (README: mvn -B -q test -Pstart), not a test: no test pattern matches its name, so
 * only the start profile runs it. Starts the gateway stand-in, then the app as Android does: the
 * Application, then the manifest's launcher activity with the launcher intent. The main looper's clock
 * runs in step with real time, and each activity the app starts is built as Android would, until none
 * is started for 3 s. Prints the screen it rests on and draws it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a common phone screen
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        System.out.println("gateway stand-in at " + System.getProperty("pharmacy.gateway")
                + " (port " + TestSupport.gateway().port() + ")");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long last = System.currentTimeMillis();
        long changed = last;
        while (System.currentTimeMillis() - changed < 3000) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                follow(next);
                changed = now;
            } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                // the top finished by itself: Android resumes the one below
                stack.pop().pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("the app finished its last activity");
                    return;
                }
                stack.peek().restart().resume();
                changed = now;
            }
            for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
                if (below != stack.peek() && below.get().isFinishing()) {
                    stack.remove(below);
                    below.destroy();
                }
            }
        }
        Activity screen = stack.peek().get();
        System.out.println();
        System.out.println("at rest on " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog " + dialog.getClass().getSimpleName() + ":");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        File png = new File("target", "start-screen.png").getAbsoluteFile();
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Android's start of an activity: the one on top pauses, the new one runs, then the old one stops. */
    @SuppressWarnings("unchecked")
    private void follow(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("started outside the app: " + intent);
            return;
        }
        System.out.println("started " + component.getClassName() + " (" + intent + ")");
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        stack.push(Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(component.getClassName()), intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /** The visible texts, inputs and buttons under view, popups laid over the window marked as such. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof BasePopupView) {
            System.out.println(indent + "popup " + view.getClass().getSimpleName() + ":");
            indent += "  ";
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
            String kind = view instanceof EditText ? "input"
                    : view instanceof CompoundButton ? (checked ? "checkbox [x]" : "checkbox [ ]")
                    : view instanceof Button || view.hasOnClickListeners() ? "button" : "text";
            CharSequence shown = text.getText().length() == 0 && text.getHint() != null
                    ? "hint: " + text.getHint() : text.getText();
            if (shown.length() > 0 || !kind.equals("text")) {
                System.out.println(indent + kind + " \"" + shown.toString().replace('\n', ' ') + "\"");
            }
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println(indent + "image button " + (view.getId() >>> 24 == 0 ? ""
                    : "#" + view.getResources().getResourceEntryName(view.getId())));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
