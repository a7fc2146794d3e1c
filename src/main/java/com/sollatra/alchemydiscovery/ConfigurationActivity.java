/*
 * Builds the settings screen, where each control reads its current value from PreferenceStore when
 * set up and writes it back on every change. onCreate sets the layout and then runs one setup
 * method per control. The clear-progress, guide and about buttons open managed dialogs by numeric
 * id, and onCreateDialog maps those same ids (4, 32, 2) to their builders. Resetting progress and
 * switching language also change DiscoveryManager's static state, so other screens see the change
 * without a restart.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class ConfigurationActivity extends Activity {

    /**
     * Kept as fields so the click listeners below can read each box's checked state after the
     * toggle.
     */
    private CheckBox onlyNewRecipesBox;
    private CheckBox soundEnabledBox;
    private Spinner localizationSpinner;

    /**
     * On OK, clears DiscoveryManager's caches, wipes saved progress through a fresh
     * PreferenceStore and raises the reset flag. Cancel only closes the dialog, since all the work
     * sits in the positive handler.
     */
    private Dialog createRestartDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle(getResources().getString(R.string.restart_game));
        b.setMessage(getResources().getString(R.string.restart_game_question));
        b.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        // Inside the anonymous listener, this is the listener, so the activity is captured here to
        // give PreferenceStore a context.
        final ConfigurationActivity activity = this;
        b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DiscoveryManager.clearCaches();
                        new PreferenceStore(activity).resetProgress();
                        DiscoveryManager.setResetFlag(true);
                        dialog.dismiss();
                    }
                }
        );
        return b.create();
    }

    /**
     * Wraps the inflated about_layout view in a dialog whose only button closes it.
     */
    private Dialog createAboutDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.about_layout, null);

        b.setTitle(getResources().getString(R.string.about));
        b.setView(view);
        b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );

        return b.create();
    }


    /**
     * Id 4 must match the restart case in onCreateDialog; a managed dialog is built on the first
     * click and reused on later ones.
     */
    private void setupClearProgressButton() {
        Button b = (Button) findViewById(R.id.configuration_activity_clear_progress);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(4);
            }
        });
    }

    private void setupAboutButton() {
        Button b = (Button) findViewById(R.id.configuration_activity_about);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(2);
            }
        });
    }

    /**
     * Id 32 routes to UiHelper.createGuideDialog in onCreateDialog.
     */
    private void setupGameGuideButton() {
        Button b = (Button) findViewById(R.id.configuration_activity_game_guide);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(32);
            }
        });
    }

    /**
     * The box starts at the stored value and each click stores its new checked state, so
     * preference and box stay in step without a separate save.
     */
    private void setupOnlyNewRecipesBox() {
        onlyNewRecipesBox = (CheckBox) findViewById(R.id.configuration_activity_only_new_recipes);
        final PreferenceStore preferences = new PreferenceStore(this);

        onlyNewRecipesBox.setChecked(preferences.isNewRecipes());
        onlyNewRecipesBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setNewRecipes(onlyNewRecipesBox.isChecked());
            }
        });
    }

    /**
     * Same pattern as the new-recipes box, applied to the sound setting.
     */
    private void setupSoundEnabledBox() {
        soundEnabledBox = (CheckBox) findViewById(R.id.configuration_activity_sound_enabled);
        final PreferenceStore preferences = new PreferenceStore(this);

        soundEnabledBox.setChecked(preferences.isSoundEnabled());
        soundEnabledBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setSoundEnabled(soundEnabledBox.isChecked());
            }
        });
    }

    /**
     * Finds the stored language code among AlchemyRecipes.getLanguages() by case-insensitive
     * comparison and selects that position. The listener looks up getLanguages() by spinner
     * position, so the adapter must list languages in that same order.
     */
    private void setupLocalizationSpinner() {
        localizationSpinner = (Spinner) findViewById(R.id.configuration_activity_localization_spinner);

        LocalizationAdapter adapter = new LocalizationAdapter(this);
        PreferenceStore store = new PreferenceStore(getBaseContext());
        String localization = store.getLocalization();
        int selectedPosition = 0;

        int index = 0;
        for (LocaleEntry e : AlchemyRecipes.getLanguages()) {
            // With no stored code, every entry is skipped without counting, so selectedPosition
            // stays 0; a code that matches no entry also leaves it at 0.
            if (localization == null) continue;

            if (e.getCode().compareToIgnoreCase(localization) == 0) {
                selectedPosition = index;
                break;
            }
            // index advances only past entries that did not match, so on a match it equals that
            // entry's position; a code matching the third entry gives 2.
            index++;
        }

        localizationSpinner.setAdapter(adapter);
        localizationSpinner.setSelection(selectedPosition);
        localizationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                LocaleEntry entry = AlchemyRecipes.getLanguages().get(i);
                PreferenceStore store = new PreferenceStore(getBaseContext());
                // Choosing the language already stored returns early. Only a new code is saved,
                // after which the cached element list is dropped and hints are switched back on.
                if (entry.getCode().equals(store.getLocalization())) return;

                store.setLocalization(entry.getCode());
                DiscoveryManager.clearElementList();
                DiscoveryManager.setHintsEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Shows and edits the stored number of item columns. Each click reads the stored value again
     * rather than the shown text. The add button caps the count at what fits on screen, and the
     * remove button never goes below 1.
     */
    private void setupColumnCounter() {
        final ImageButton upButton = (ImageButton) findViewById(R.id.configuration_column_add);
        final ImageButton downButton = (ImageButton) findViewById(R.id.configuration_column_remove);
        final PreferenceStore preferences = new PreferenceStore(this);
        final TextView countText = (TextView) findViewById(R.id.configuration_column_count_number);

        countText.setText(Integer.toString(preferences.getItemColumns()));

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentCount = preferences.getItemColumns();
                int newCount = currentCount + 1;

                DisplayMetrics metrics = new DisplayMetrics();

                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Columns that fit are the screen width divided by one item's width in pixels,
                // less 2. For example, 1080 px with 120 px items gives 9 − 2 = 7, so a count of 7
                // stays 7 on add. A screen only 300 px wide gives 2 − 2 = 0, which is raised to 1.
                int width = metrics.widthPixels / (int) getResources().getDimension(R.dimen.main_activity_items_width) - 2;
                if (width < 1) width = 1;
                if (newCount > width) newCount = width;

                preferences.setItemColumns(newCount);
                countText.setText(Integer.toString(newCount));
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentCount = preferences.getItemColumns();
                int newCount = currentCount - 1;

                // Keeps the count at least 1, even when the stored value was already 0 or
                // negative.
                if (newCount <= 0)
                    newCount = 1;

                preferences.setItemColumns(newCount);
                countText.setText(Integer.toString(newCount));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleNames.applyLocale(getBaseContext());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.configuration_activity);

        UiHelper.applyPageBackground(this, findViewById(R.id.configuration_root));

        ImageButton backButton = (ImageButton) findViewById(R.id.configuration_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        UiHelper.applyScreenMargins(
                this,
                (LinearLayout) this.findViewById(R.id.configuration_content_layout));

        // The setup methods must run after setContentView, since each looks up its views with
        // findViewById, which finds nothing before the layout is set.
        setupLocalizationSpinner();
        setupClearProgressButton();
        setupGameGuideButton();
        setupAboutButton();
        setupOnlyNewRecipesBox();
        setupSoundEnabledBox();
        setupColumnCounter();

    }

    /**
     * The framework calls this only the first time an id is shown; later showDialog calls reuse
     * the returned dialog. Unknown ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 4:
                return createRestartDialog();
            case 2:
                return createAboutDialog();
            case 32:
                return UiHelper.createGuideDialog(this);
            default:
                return null;
        }
    }
}
