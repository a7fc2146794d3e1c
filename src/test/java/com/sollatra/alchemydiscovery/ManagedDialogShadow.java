/*
 * Replaces Activity.showDialog in Robolectric so that managed dialogs follow Android's order. The
 * first request for an id calls onCreateDialog and create() and keeps the dialog for that id.
 * Every request then runs onPrepareDialog with the kept dialog and shows it.
 */
package com.sollatra.alchemydiscovery;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows managed dialogs as Android does: a new dialog is created before onPrepareDialog, which runs
 * before every showing. Robolectric's own ShadowActivity prepares a dialog that is not created yet,
 * and only once. robolectric.properties sets it for the tests and the start.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    /**
     * Created dialogs, one per id, kept for the life of this activity's shadow.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            // Calls the activity's protected method through reflection. A null result returns
            // false and caches nothing, so the next request tries to create it again.
            dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog", from(int.class, id), from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            // create() runs before prepare so the dialog's views exist when onPrepareDialog looks
            // them up.
            dialog.create();
            dialogs.put(id, dialog);
        }
        // Runs on every showing, not only the first, so the dialog content can change between
        // showings.
        ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", from(int.class, id), from(Dialog.class, dialog), from(Bundle.class, args));
        dialog.show();
        return true;
    }
}
