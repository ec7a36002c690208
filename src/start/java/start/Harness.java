/*
 * Drives an Android app inside Robolectric as both the system and the user. start and manage keep
 * a stack of Screens: they launch activities the app asks for and end finished ones, handing each
 * result back to its starter. Commands act on the windows of the front activity, the portal
 * WebView or the kkgame interface, and every command ends in settle. settle advances the main
 * looper's clock in step with real time until no other thread runs app code. PageWebView's sink
 * and an ActivityMonitor feed in page calls and starting contexts, and all output goes through
 * say.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start's Android part, run inside Robolectric: it acts as the activity manager (each
 * activity the app starts is launched, its starter paused, its result handed back), and plays the
 * portal page, the recharge page's script and the person at the screen, one command a line:
 * bridge NAME JSON | alert TEXT | confirm TEXT | prompt TEXT | type ID TEXT | click ID | back |
 * kkgame METHOD ARGS... | show | shot FILE.
 * Between commands it runs the main looper, with its clock kept to the wall clock, until the
 * app's background work is done (at most start.wait seconds, default 20).
 */
public class Harness {
    /** Frames of code that is the app's own work: a thread running one is busy. */
    private static final String[] WORK = {"com.dorlelia.", "com.eltavo.", "com.ixvirex.", "com.tencent.",
            "com.alipay.", "okhttp3.RealCall$AsyncCall"};

    /** The WebViewClient of the portal page, which takes its bridge calls. */
    private static final String PORTAL_CLIENT = "com.dorlelia.droi_g10045.zy.MyWebViewClient";

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Contexts that called startActivity, in call order, added by the monitor from any thread;
     * manage pairs them one to one with the started intents.
     */
    private final List<Context> starters = Collections.synchronizedList(new ArrayList<Context>());
    /**
     * Synchronized because the sink may be called from the WebView IO and JavaBridge threads as
     * well as the main one.
     */
    private final List<String> pageCalls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each entry is {text, uptime when seen, duration}. The list's size is also the count of
     * Robolectric's shown toasts already reported.
     */
    private final List<Object[]> toasts = new ArrayList<>();
    /** The page's alert(), confirm() and prompt() calls not yet answered, with which each is. */
    private final Map<JsPromptResult, String> jsDialogs = new LinkedHashMap<>();
    /** Window tokens of every activity launched: their windows show only while it is in front. */
    private final Set<IBinder> tokens = new HashSet<>();
    /**
     * start.wait is given in seconds, so the default 20 becomes 20000 ms. It bounds both settle
     * and each onThread join.
     */
    private final long waitMillis = Long.getLong("start.wait", 20) * 1000;
    /**
     * Nanosecond mark up to which the looper's clock has been advanced; step moves it only by
     * whole milliseconds.
     */
    private long clockAt = System.nanoTime();

    /** An activity the start launched, with who started it and for which request code. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity starter;
        /**
         * Set to -1 when the activity was not started for a result, so no result is delivered to
         * its starter.
         */
        int requestCode;
        /**
         * Records whether pause has already been called, so the controller is never paused twice.
         */
        boolean paused;

        Activity activity() {
            return controller.get();
        }
    }

    public Harness(PrintStream out) {
        this.out = out;
        // The sink separates javascript: URLs, which are the app's calls back into the page, from
        // ordinary page loads.
        PageWebView.sink = url -> {
            if (url.startsWith("javascript:")) {
                pageCalls.add(url);
                say("page <- " + url);
            } else {
                say("webview loads " + url);
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                starters.add(who);
                // Returning null lets the start go ahead normally; the monitor only records who
                // made it.
                return null;
            }
        });
    }

    /**
     * Synchronized so that lines from the input, WebView IO and JavaBridge threads do not
     * interleave.
     */
    private synchronized void say(String line) {
        out.println(line);
        out.flush();
    }

    /** The javascript: URLs the app has loaded into a WebView (its callbacks to the page), in order. */
    public List<String> pageCalls() {
        synchronized (pageCalls) {
            // Returns a copy, so callers can read it while other threads keep adding.
            return new ArrayList<>(pageCalls);
        }
    }

    /** The activity in front, or null when none is left. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Opens the app as the launcher does: its MAIN/LAUNCHER activity in a new task. */
    public void launchApp() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(intent);
    }

    /** Starts an activity from outside the app (as the launcher would), then lets the app settle. */
    public void launch(Intent intent) {
        // NEW_TASK is needed for a start from a non-activity context. The application context is
        // passed as starter, so no result goes back.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(app, intent, -1);
        settle();
    }

    /** Closes the app's task as when it is swiped away: each activity, front first, finishes and is destroyed. */
    public void close() {
        // Finishes front first; the settle that follows lets manage end each activity and resume
        // the ones behind in order.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).activity().finish();
        }
        settle();
    }

    /**
     * Runs commands read a line at a time until the input ends; while it waits for a line the app
     * runs on (its looper, clock and background work), as it would on a device.
     */
    public void run(BufferedReader in) throws IOException, InterruptedException {
        // The queue carries the input lines, and then the reader object itself as an end marker.
        BlockingQueue<Object> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
                // The BufferedReader object marks the end of input, since no line read from it can
                // be that same object.
                lines.put(in);
            } catch (IOException | InterruptedException e) {
                // Uses add rather than put, so the failed or interrupted reader never blocks; the
                // queue is unbounded.
                lines.add(in);
            }
        }, "start input");
        reader.setDaemon(true);
        reader.start();
        // poll gives null after 50 ms without input, and the app then gets a step, so its timers
        // and page calls keep running between commands.
        for (Object line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) != in; ) {
            if (line == null) {
                step();
            } else {
                command((String) line);
            }
        }
    }

    /** Runs the given command lines, as tests drive the start. */
    public void run(List<String> lines) {
        for (String line : lines) {
            command(line);
        }
    }

    /** Runs one command line, then lets the app settle. */
    public void command(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        say("> " + line);
        // Splits into at most three parts, so the third keeps its spaces: "bridge pay {"a": 1}"
        // gives bridge, pay and the whole JSON.
        String[] w = line.split("\\s+", 3);
        try {
            switch (w[0]) {
                case "bridge":
                    bridge(w[1], w.length > 2 ? w[2] : "{}");
                    break;
                case "alert":
                case "confirm":
                case "prompt":
                    // The whole rest of the line is the dialog text, spaces included.
                    dialog(w[0], line.substring(w[0].length()).trim());
                    break;
                case "type":
                    type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "click":
                    click(w[1]);
                    break;
                case "back":
                    back();
                    break;
                case "kkgame":
                    // The rest of the line is split on every space; kkgame joins the trailing
                    // words back into a final String parameter.
                    kkgame(line.substring("kkgame".length()).trim().split("\\s+"));
                    break;
                case "show":
                    show();
                    break;
                case "shot":
                    shot(w[1]);
                    break;
                default:
                    say("? commands: bridge NAME JSON | alert TEXT | confirm TEXT | prompt TEXT | type ID TEXT | click ID | back | kkgame METHOD ARGS... | show | shot FILE");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            say("? " + w[0] + ": missing argument");
        } catch (IllegalStateException e) {
            // The harness throws IllegalStateException for user errors such as a view that is not
            // on screen; the message is printed and the run goes on.
            say("? " + e.getMessage());
        }
        // Even a failed command is followed by settle, so the app's reaction is seen before the
        // next line runs.
        settle();
    }

    // ---- the activity manager ----

    private void start(Context who, Intent intent, int requestCode) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            // An implicit intent is resolved through the package manager to find the activity it
            // names.
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r != null && r.activityInfo != null) {
                c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        // Only activities of the app under test are built; any other target is printed and
        // dropped.
        if (c != null && c.getPackageName().equals(app.getPackageName())) {
            try {
                cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            say("intent (not launched here): " + intent.toUri(0));
            return;
        }
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The current front is paused before the new activity is set up, as the platform pauses
        // the old activity before creating the next one.
        if (top != null && !top.paused) {
            top.controller.pause();
            top.paused = true;
        }
        Screen s = new Screen();
        // A start from the application context, as from the launcher, has no activity to return a
        // result to.
        s.starter = who instanceof Activity ? (Activity) who : null;
        s.requestCode = requestCode;
        say("start " + cls.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        s.controller = Robolectric.buildActivity(cls, intent);
        stack.add(s);
        // The token is recorded so that windows() can hide this activity's windows once another is
        // in front.
        tokens.add(s.activity().getActivityToken());
        // setup runs the activity through create, start, resume and becoming visible, so it is in
        // front and laid out.
        s.controller.setup();
    }

    /** Launches what the app started, ends what it finished; true if anything changed. */
    private boolean manage() {
        ShadowInstrumentation si = shadowOf(InstrumentationRegistry.getInstrumentation());
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Each intent is inserted at index 0, so the list ends in the reverse of the order the
        // queue hands them out. The paired getNextStartedActivity call drains the plain queue in
        // step.
        for (ShadowActivity.IntentForResult r; (r = ReflectionHelpers.callInstanceMethod(si, "getNextStartedActivityForResult")) != null; ) {
            started.add(0, r);
            ReflectionHelpers.callInstanceMethod(si, "getNextStartedActivity");
        }
        boolean changed = !started.isEmpty();
        for (ShadowActivity.IntentForResult r : started) {
            // Started intents and recorded starters are matched by position. When the monitor saw
            // no starter, the application context stands in and no result will be returned.
            Context who = starters.isEmpty() ? app : starters.remove(0);
            start(who, r.intent, r.requestCode);
        }
        // Walks from the front, so removing index i leaves every lower index valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.activity();
            if (!a.isFinishing() && !a.isDestroyed()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            ShadowActivity sa = shadowOf(a);
            Intent data = sa.getResultIntent();
            say("finish " + a.getClass().getName() + " (result " + sa.getResultCode()
                    + (data != null && data.getExtras() != null ? ", extras " + new ArrayList<>(data.getExtras().keySet()) : "") + ")");
            boolean destroyed = a.isDestroyed();
            // A finished activity that is still resumed is paused first, before its result is
            // delivered.
            if (!s.paused && !destroyed) {
                s.controller.pause();
            }
            // The result reaches the starter before the starter is resumed, as onActivityResult
            // precedes onResume on a device. A destroyed starter gets nothing.
            if (s.starter != null && s.requestCode >= 0 && !s.starter.isDestroyed()) {
                shadowOf(s.starter).callOnActivityResult(s.requestCode, sa.getResultCode(), data);
            }
            // Only ending the front activity uncovers another; ending one behind it leaves the
            // front as it is.
            if (wasTop && !stack.isEmpty()) {
                Screen top = stack.get(stack.size() - 1);
                top.controller.resume();
                top.paused = false;
            }
            // An activity that is already destroyed does not go through stop and destroy a second
            // time.
            if (!destroyed) {
                s.controller.stop().destroy();
            }
            if (stack.isEmpty()) {
                say("(no activity left)");
            }
        }
        return changed;
    }

    /** Runs the main looper in step with the wall clock until the app's work is done, or the wait is up. */
    public void settle() {
        long deadline = System.currentTimeMillis() + waitMillis;
        // Counts quiet rounds in a row. Five of them, about 100 ms at 20 ms per sleep, mean the
        // app has settled.
        int quiet = 0;
        while (quiet < 5) {
            List<String> busy = busyThreads();
            // A round is busy if the step changed the activity stack, another thread has app code
            // on its stack, or the looper still has messages due.
            if (step() || !busy.isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
            }
            // On timeout it returns anyway and prints what was still busy, so no command waits
            // longer than the limit.
            if (System.currentTimeMillis() > deadline) {
                say("(still working after " + waitMillis / 1000 + " s: " + busy + ")");
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Brings the looper's clock to the wall clock, runs what is due, launches and ends activities. */
    private boolean step() {
        // Only whole milliseconds are applied and added to clockAt, so the remainder carries over:
        // 2.7 ms elapsed advances the clock by 2 ms and leaves 0.7 ms for the next step.
        long ms = (System.nanoTime() - clockAt) / 1_000_000;
        clockAt += ms * 1_000_000;
        // idleFor moves the paused main looper's clock forward and runs every message due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        boolean changed = manage();
        reportToasts();
        // Iterates over a copy because answered removes entries from jsDialogs.
        for (JsPromptResult r : new ArrayList<>(jsDialogs.keySet())) {
            // A cancel does not reach the result's receiver, so it is found here by polling the
            // shadow.
            if (((ShadowJsResult) Shadow.extract(r)).wasCancelled()) {
                answered(r, false);
            }
        }
        return changed;
    }

    private List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The harness thread always has harness frames on its stack, so it is left out.
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            frames:
            for (StackTraceElement f : e.getValue()) {
                for (String p : WORK) {
                    // One matching frame anywhere in a thread's stack is enough; break frames
                    // moves on to the next thread, so each thread is listed at most once.
                    if (f.getClassName().startsWith(p)) {
                        busy.add(e.getKey().getName());
                        break frames;
                    }
                }
            }
        }
        return busy;
    }

    private void reportToasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        // toasts.size() is the count already reported, so only toasts shown since the last step
        // are printed.
        for (int i = toasts.size(); i < shown.size(); i++) {
            Toast t = shown.get(i);
            String text = toastText(t);
            toasts.add(new Object[]{text, SystemClock.uptimeMillis(), t.getDuration()});
            say("toast: " + text);
        }
    }

    private String toastText(Toast t) {
        if (t.getView() != null) {
            StringBuilder b = new StringBuilder();
            texts(t.getView(), b, "");
            // The custom view's text lines come out in the form `TextView msg: "Saved"`. The regex
            // keeps only what lies between the quotes, and the lines are joined with spaces.
            return b.toString().replaceAll("(?m)^[^\"]*\"|\"$", "").trim().replace('\n', ' ');
        }
        // A plain toast keeps its text in the shadow's text field, which is read by reflection.
        Object text = ReflectionHelpers.getField(Shadow.extract(t), "text");
        return String.valueOf(text);
    }

    // ---- windows: the front activity, its dialogs, and windows added to the window manager ----

    /** A window on screen: its root view and layout. */
    private static class Win {
        View root;
        WindowManager.LayoutParams lp;
    }

    /** The windows on screen, the front one first; windows of activities behind the front one are hidden. */
    private List<Win> windows() {
        Object g = WindowManagerGlobal.getInstance();
        List<View> views;
        List<WindowManager.LayoutParams> params;
        // Both lists are copied under WindowManagerGlobal's own lock, since other threads may add
        // or remove windows while they are read.
        synchronized (ReflectionHelpers.getField(g, "mLock")) {
            views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(g, "mViews"));
            params = new ArrayList<>(ReflectionHelpers.<List<WindowManager.LayoutParams>>getField(g, "mParams"));
        }
        Activity front = front();
        // Holds every launched activity's token except the front one's; windows tied to those
        // tokens are hidden.
        Set<IBinder> hidden = new HashSet<>(tokens);
        if (front != null) {
            hidden.remove(front.getActivityToken());
        }
        List<Win> wins = new ArrayList<>();
        // Walks the lists from the end so that the most recently added window comes first.
        for (int i = views.size() - 1; i >= 0; i--) {
            View root = views.get(i);
            WindowManager.LayoutParams lp = params.get(i);
            // A window without a token is never hidden by the front check; only an invisible root
            // drops it.
            if (root.getVisibility() != View.VISIBLE || (lp.token != null && hidden.contains(lp.token))) {
                continue;
            }
            Win w = new Win();
            w.root = root;
            w.lp = lp;
            wins.add(w);
        }
        return wins;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            // Falls back to framework ids, such as button1 on an AlertDialog, when the app has no
            // id of that name.
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalStateException("no view id " + name);
        }
        return id;
    }

    /** The shown view of that id in the front-most window that has one, with that window's root. */
    private View[] view(String name) {
        int id = id(name);
        for (Win w : windows()) {
            View v = w.root.findViewById(id);
            // isShown requires the view and every ancestor to be visible, so a view inside a GONE
            // layout is passed over.
            if (v != null && v.isShown()) {
                return new View[]{v, w.root};
            }
        }
        throw new IllegalStateException("no view " + name + " on screen");
    }

    private void type(String name, String text) {
        View v = view(name)[0];
        if (!(v instanceof EditText)) {
            throw new IllegalStateException(name + " is no text field");
        }
        EditText e = (EditText) v;
        // Focuses the field first, as a tap would; the cursor is then placed at the end of the new
        // text.
        e.requestFocus();
        e.setText(text);
        e.setSelection(e.getText().length());
    }

    /** A tap on the view's middle, given to its window as a finger's down and up; a view scrolled out of the window is clicked. */
    private void click(String name) {
        View[] vr = view(name);
        View v = vr[0];
        View root = vr[1];
        if (!v.isEnabled()) {
            throw new IllegalStateException(name + " is disabled");
        }
        int[] at = new int[2];
        int[] rootAt = new int[2];
        v.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        // Coordinates are relative to the root, the space dispatchTouchEvent on the root expects:
        // a 100 px wide view at window x 40, under a root at 0, gets x = 90.
        float x = at[0] - rootAt[0] + v.getWidth() / 2f;
        float y = at[1] - rootAt[1] + v.getHeight() / 2f;
        // A touch cannot hit a view that has zero width or lies outside the root, so its click is
        // performed directly instead.
        if (v.getWidth() == 0 || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            v.performClick();
            return;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up comes 50 ms after the down, short enough to count as a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Down and up pass through the whole view tree from the root, so parents can intercept
        // them as they would on a device.
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The back key, to the front window that takes keys. */
    private void back() {
        for (Win w : windows()) {
            // Windows flagged FLAG_NOT_FOCUSABLE do not take keys and are skipped. The first
            // focusable window, the front-most, gets the key.
            if ((w.lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                long now = SystemClock.uptimeMillis();
                w.root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                w.root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                return;
            }
        }
        throw new IllegalStateException("no window takes keys");
    }

    private List<WebView> webViews(View v, List<WebView> found) {
        // A WebView's own children are not searched.
        if (v instanceof WebView) {
            found.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                webViews(g.getChildAt(i), found);
            }
        }
        return found;
    }

    /** Runs app code on its own thread, as WebView does for the page's requests and script calls. */
    private void onThread(String name, Runnable r) {
        // A RuntimeException from app code is printed with its stack trace instead of ending the
        // harness.
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                say("(" + name + " thread: " + e + ")");
                e.printStackTrace(out);
            }
        }, name);
        t.start();
        try {
            // Waits at most waitMillis. A thread still running after that carries on in the
            // background.
            t.join(waitMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The portal page's WebView: the one whose client is the portal's. */
    private WebView portal() throws IllegalStateException {
        // Searches from the front activity backwards, so the front-most portal page is found
        // first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            for (WebView web : webViews(stack.get(i).activity().getWindow().getDecorView(), new ArrayList<>())) {
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (client != null && client.getClass().getName().equals(PORTAL_CLIENT)) {
                    return web;
                }
            }
        }
        throw new IllegalStateException("no portal WebView");
    }

    /** The portal page's call bzmicrogame://NAME#JSON, through the portal WebView's client. */
    private void bridge(String name, String json) throws IllegalStateException {
        WebView web = portal();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The JSON is URI-encoded after the # as the page would do it: {"a":1} becomes
        // %7B%22a%22%3A1%7D.
        String url = "bzmicrogame://" + name + "#" + encodeURIComponent(json);
        // shouldInterceptRequest is called on a separate thread, as WebView does, not on the UI
        // thread.
        onThread("WebView IO", () -> client.shouldInterceptRequest(web, request(url)));
    }

    /**
     * The portal page calling alert(TEXT), confirm(TEXT) or prompt(TEXT), handed to the portal
     * WebView's WebChromeClient on the UI thread as WebView does; how the result is answered is
     * printed (a cancel, which Robolectric's ShadowJsResult keeps to itself, is found by step()).
     */
    private void dialog(String kind, String text) throws IllegalStateException {
        WebView web = portal();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        if (chrome == null) {
            throw new IllegalStateException("the portal WebView has no WebChromeClient");
        }
        Object shadow = Shadow.extract(web);
        // The page URL is PageWebView's record of the loaded page when that shadow is in use, and
        // otherwise WebView's own URL.
        String url = shadow instanceof PageWebView ? ((PageWebView) shadow).page : web.getUrl();
        // The receiver prints the answer when the result completes, with getResult telling a
        // confirm from a cancel.
        JsPromptResult result = new JsPromptResult(r -> answered((JsPromptResult) r, r.getResult()));
        // Registered before the client is called, because the client may answer at once inside
        // onJs*.
        jsDialogs.put(result, kind);
        if (kind.equals("alert")) {
            chrome.onJsAlert(web, url, text, result);
        } else if (kind.equals("confirm")) {
            chrome.onJsConfirm(web, url, text, result);
        } else {
            chrome.onJsPrompt(web, url, text, "", result);
        }
    }

    private void answered(JsPromptResult r, boolean confirmed) {
        // remove both returns the kind and drops the dialog, so each answer is printed once and
        // step's polling skips it afterwards.
        String kind = jsDialogs.remove(r);
        say("page's " + kind + "() <- " + (confirmed ? "confirm" : "cancel")
                + (confirmed && kind.equals("prompt") ? " (value " + r.getStringResult() + ")" : ""));
    }

    /** encodeURIComponent, as the page encodes its JSON. */
    static String encodeURIComponent(String s) {
        try {
            // URLEncoder writes a space as + and escapes !'()~, which encodeURIComponent leaves as
            // they are; a literal + has already become %2B. So "a b!" gives a%20b!.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
                    .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request a WebView hands its client for a URL the page asks for. */
    public static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Every request looks like a subresource fetch: not the main frame, not a redirect, no
            // user gesture, a GET with no headers.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The recharge page's script calling window.kkgame.METHOD(ARGS...). */
    private void kkgame(String[] w) {
        if (w.length == 0 || w[0].isEmpty()) {
            throw new IllegalStateException("kkgame: missing method");
        }
        Object kkgame = null;
        for (Win win : windows()) {
            for (WebView web : webViews(win.root, new ArrayList<>())) {
                // The first kkgame interface found in the front-most window is used; later
                // WebViews are ignored.
                if (kkgame == null) {
                    kkgame = shadowOf(web).getJavascriptInterface("kkgame");
                }
            }
        }
        if (kkgame == null) {
            throw new IllegalStateException("no WebView on screen has a kkgame interface");
        }
        Method m = null;
        for (Method c : kkgame.getClass().getMethods()) {
            int n = c.getParameterCount();
            // the last argument takes the rest of the line, so a message may hold spaces
            boolean fits = n == w.length - 1 || (n > 0 && n < w.length - 1 && c.getParameterTypes()[n - 1] == String.class);
            if (c.getName().equals(w[0]) && c.isAnnotationPresent(JavascriptInterface.class) && fits
                    && (m == null || n == w.length - 1)) {
                m = c;
            }
        }
        if (m == null) {
            throw new IllegalStateException("kkgame has no @JavascriptInterface " + w[0] + " taking " + (w.length - 1) + " arguments");
        }
        int n = m.getParameterCount();
        Object[] args = new Object[n];
        for (int i = 0; i < n; i++) {
            // The last parameter receives all remaining words joined by single spaces: "pay 5
            // hello world" with pay(int, String) gives 5 and "hello world".
            String v = i == n - 1 ? String.join(" ", Arrays.copyOfRange(w, i + 1, w.length)) : w[i + 1];
            args[i] = fromJs(v, m.getParameterTypes()[i]);
        }
        Method method = m;
        Object target = kkgame;
        // Invoked on its own thread, as WebView's JavaBridge thread would be, never on the main
        // thread.
        onThread("JavaBridge", () -> {
            try {
                Object r = method.invoke(target, args);
                if (method.getReturnType() != void.class) {
                    say("kkgame." + w[0] + " returned " + r);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // The app's own exception is unwrapped and rethrown so that onThread prints it.
                throw new RuntimeException(e.getCause());
            }
        });
    }

    private static Object fromJs(String v, Class<?> type) {
        // Numbers are parsed as JavaScript numbers and then truncated, so "2.9" gives 2 for an
        // int.
        if (type == int.class || type == Integer.class) return (int) Double.parseDouble(v);
        if (type == long.class || type == Long.class) return (long) Double.parseDouble(v);
        if (type == double.class || type == Double.class) return Double.parseDouble(v);
        if (type == float.class || type == Float.class) return Float.parseFloat(v);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(v);
        // The text null stands for JavaScript null; any other string is passed as written.
        return "null".equals(v) ? null : v;
    }

    // ---- show and shot ----

    private void show() {
        Activity front = front();
        if (front == null) {
            say("no activity");
            return;
        }
        List<Win> wins = windows();
        // Reversed so windows print back to front, with the activity first and its dialogs after
        // it.
        Collections.reverse(wins);
        for (Win w : wins) {
            // A DecorView that is not the front activity's belongs to a dialog; any other root is
            // named by its class.
            String kind = w.root == front.getWindow().getDecorView() ? "activity " + front.getClass().getName()
                    : w.root.getClass().getSimpleName().equals("DecorView") ? "dialog"
                    : "window " + w.root.getClass().getSimpleName();
            StringBuilder b = new StringBuilder();
            texts(w.root, b, "  ");
            say(kind + (b.length() == 0 ? " (no text)" : "\n" + b.toString().replaceAll("\n$", "")));
        }
        long now = SystemClock.uptimeMillis();
        for (Object[] t : toasts) {
            // A toast counts as still showing for 3.5 s when long and 2 s otherwise, measured on
            // the looper clock from when it was reported.
            if (now - (Long) t[1] < ((Integer) t[2] == Toast.LENGTH_LONG ? 3500 : 2000)) {
                say("toast: " + t[0]);
            }
        }
    }

    private void texts(View v, StringBuilder b, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Only positive ids are looked up. A lookup that fails leaves the view without a name.
        if (v.getId() > 0) {
            try {
                id = " " + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String kind = v.getClass().getSimpleName();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText();
            TransformationMethod tm = t.getTransformationMethod();
            if (tm != null && text != null) {
                // The transformation is applied so that a password field shows its dots, as it
                // does on screen.
                text = tm.getTransformation(text, t);
            }
            String s = text == null ? "" : text.toString();
            // A text view with neither text nor an id is left out.
            if (!s.isEmpty() || !id.isEmpty()) {
                b.append(indent).append(kind).append(id).append(": \"").append(s.replace("\n", "\\n")).append('"');
                if (s.isEmpty() && t.getHint() != null) {
                    b.append(" (hint \"").append(t.getHint()).append("\")");
                }
                if (v instanceof CompoundButton) {
                    b.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
                }
                if (!v.isEnabled()) {
                    b.append(" (disabled)");
                }
                b.append('\n');
            }
        } else if (v instanceof WebView) {
            Object shadow = Shadow.extract(v);
            String url = shadow instanceof PageWebView ? ((PageWebView) shadow).page : ((WebView) v).getUrl();
            b.append(indent).append("WebView").append(id).append(": ").append(url).append('\n');
            // A WebView's contents are not walked; its page URL stands for them.
            return;
        } else if (!id.isEmpty() && (v instanceof ImageView || v.hasOnClickListeners())) {
            // Any other view is listed only when it has an id and is an image or clickable.
            b.append(indent).append(kind).append(id).append(v.hasOnClickListeners() ? " (clickable)" : "").append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), b, indent);
            }
        }
    }

    /** Saves a PNG of the screen: the front activity with its dialogs and windows over it. */
    private void shot(String file) throws IllegalStateException {
        Activity front = front();
        if (front == null) {
            throw new IllegalStateException("no activity");
        }
        View decor = front.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black fills the areas that no window covers.
        canvas.drawColor(Color.BLACK);
        List<Win> wins = windows();
        Collections.reverse(wins);
        for (Win w : wins) {
            // A dimming window darkens everything drawn so far by its dimAmount: 0.6 gives alpha
            // 153.
            if (w.root != decor && (w.lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (w.lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            // Gravity.apply places each window in the screen rectangle by its gravity and x/y
            // offsets; no gravity means top-left.
            Gravity.apply(w.lp.gravity == 0 ? Gravity.TOP | Gravity.START : w.lp.gravity, w.root.getWidth(),
                    w.root.getHeight(), new Rect(0, 0, width, height), w.lp.x, w.lp.y, at);
            canvas.save();
            // The activity's own decor is drawn at the origin, and every other window at its
            // computed place.
            canvas.translate(w.root == decor ? 0 : at.left, w.root == decor ? 0 : at.top);
            w.root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (IOException e) {
            throw new IllegalStateException("shot: " + e.getMessage());
        }
        say("saved " + file + " (" + width + "x" + height + ")");
    }
}
