/*
 * Stands in for the device around the app under Robolectric. It clears the app's static state,
 * answers the billing bind with a StandInBillingService, starts the launcher activity and hands
 * the play field a surface. launch runs these steps in order, and describe turns what a screen
 * shows into text lines for assertions.
 */
package com.sollatra.alchemydiscovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the parts of the device that Robolectric leaves out: a fresh process, the store app that
 * answers the billing bind, and the surface the system creates for the play field.
 */
public class Host {
    /**
     * Replaced on every freshProcess, so it always refers to the service that the current activity
     * binds to.
     */
    public static StandInBillingService billing;

    /** Static state of the app's classes lives as long as the process; a start begins without it. */
    public static void freshProcess() {
        DiscoveryManager.clearCaches();
        DiscoveryManager.clearElementList();
        DiscoveryManager.setResetFlag(false);
        DiscoveryManager.setHintsEnabled(false);
        GameApplication.tracker = null;
        Application app = RuntimeEnvironment.getApplication();
        billing = new StandInBillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric's shadow application then connects a bindService call made with this intent
        // to that service instead of looking for the store app.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), billing);
    }

    /** Starts the app as Android does: the manifest's launcher activity, with GameApplication. */
    @SuppressWarnings("unchecked")
    public static MainActivity launch() throws ClassNotFoundException {
        // Static state is cleared on every launch but shared preferences are not, so a second
        // launch sees what the first one saved.
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest decides which activity starts; the cast below fails if the launcher is any
        // other activity.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
        // Runs the tasks posted to the main looper during start-up before the surface appears.
        idle();
        ShadowSurfaceView surface = shadowOf((MainActivityView) activity.findViewById(R.id.main_activity_view));
        // Robolectric never creates the surface, so each callback the view registered during
        // start-up is called with surfaceCreated here; this works only after setup has registered
        // them.
        for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getFakeSurfaceHolder());
        }
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a screen shows: its visible texts by view id, then the dialog in front. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        describeViews(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Only an AlertDialog's title is read; any other dialog that is showing prints an
            // empty title.
            out.append("dialog: ").append(dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : "").append('\n');
        }
        return out.toString();
    }

    private static void describeViews(View view, StringBuilder out) {
        // A view that is not visible ends the walk for its whole subtree, so the children of a
        // hidden layout are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views with no id, whose getId gives -1, are labelled "text".
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "text";
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof MainActivityView) {
            for (PlacedItem item : ((MainActivityView) view).getItemViews()) {
                out.append("field: ").append(item.getItem().getName()).append(" at ")
                        .append(item.getPosX()).append(',').append(item.getPosY()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describeViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
