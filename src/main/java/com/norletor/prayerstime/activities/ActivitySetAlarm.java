/*
 * Lets the user set up one alarm profile, chosen by the alarm_index extra (0 when absent). The
 * profile has a master alarm checkbox, five prayer toggles, ascending, random and adhan options,
 * and a ringtone from the device's ringtones. onCreate reads each stored value into the views
 * before attaching listeners, so loading writes nothing back. After that, onCheckedChanged and
 * onClick write each change straight to AlarmPreferences. The ringtone dialog's select, OK and
 * Cancel handlers share the mediaPlayer and ringtoneUri fields, and onDestroy releases the player.
 * A native banner ad is requested in onCreate and attached to the layout once it loads.
 */
package com.norletor.prayerstime.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.slider.AlarmPreferences;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.norletor.prayerstime.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivitySetAlarm extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Which alarm profile the per-alarm preference keys are built for; it stays 0 unless the
     * launching intent carries alarm_index.
     */
    public int alarmIndex = 0;

    public CheckBox alarmCheckBox;
    public CheckBox ascendingCheckBox;
    public CheckBox randomCheckBox;
    public CheckBox adhanCheckBox;

    public TextView ringtoneView;
    public Map<String, Uri> ringtones;
    /**
     * Fajr, dhuhr, asr, maghrib and isha in that order; the array index is also each view's tag
     * and the case number in getAlarmKey.
     */
    public TextView[] prayerViews = new TextView[5];

    public AlarmPreferences prefs;
    /**
     * Ringtone previewed in the open dialog; null means the OK handler has nothing to store.
     */
    public Uri ringtoneUri = null;

    /**
     * Title of the last previewed ringtone, and the fallback label text when no name has been
     * stored.
     */
    public String selectedRingtoneName = "Default";
    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdLayout;
    public LinearLayout nativeAdView;
    public FrameLayout adChoicesContainer;


    public String TAG = "TAG";
    /**
     * Preview player shared by the dialog handlers; it is null whenever nothing is prepared or
     * playing.
     */
    public MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm);
        try{


            // The ad is requested before the rest of the screen is set up, but its view is only
            // added to this container when the ad loads.
            nativeAdLayout = findViewById(R.id.native_ad_container);
            loadNativeAd();


            alarmCheckBox = findViewById(R.id.alarm);
            ascendingCheckBox = findViewById(R.id.ascending_alarm);
            randomCheckBox = findViewById(R.id.random_ringtone);
            adhanCheckBox = findViewById(R.id.adhan_ringtone);

            ringtoneView = findViewById(R.id.ringtone);

            prayerViews[0] = findViewById(R.id.fajr);
            prayerViews[1] = findViewById(R.id.dhuhr);
            prayerViews[2] = findViewById(R.id.asr);
            prayerViews[3] = findViewById(R.id.maghrib);
            prayerViews[4] = findViewById(R.id.isha);
            // Tags 0 to 4 let the shared onClick map a tapped view back to its prayer key.
            for (int i = 0; i < prayerViews.length; ++i) {
                TextView prayerView = prayerViews[i];
                prayerView.setOnClickListener(this);
                prayerView.setTag(i);
            }

            Intent intent = getIntent();
            // Without the extra the screen edits alarm 0.
            if (intent != null && intent.hasExtra("alarm_index")) {
                alarmIndex = intent.getIntExtra("alarm_index", 0);
            }

            prefs = AlarmPreferences.getInstance(this);
            // Prayer views are only enabled and coloured here when the alarm is on; otherwise they
            // keep their layout state. Each view is selected from its stored flag, which defaults
            // to off.
            if (prefs.isAlarmSet(alarmIndex)) {
                alarmCheckBox.setChecked(true);
                for (int i = 0; i < prayerViews.length; ++i) {
                    TextView prayerView = prayerViews[i];
                    prayerView.setEnabled(true);
                    String key = getAlarmKey(i);
                    prayerView.setSelected(key != null && prefs.sharedPreferences.getBoolean(key, false));
                    prayerView.setBackgroundColor(getResources().getColor(R.color.teal_separator));
                }
            }

            // These setChecked calls run before the listeners are attached below, so restoring
            // state does not fire onCheckedChanged and rewrite the same preferences.
            ascendingCheckBox.setChecked(prefs.sharedPreferences.getBoolean("is_ascending_alarm", false));
            randomCheckBox.setChecked(prefs.sharedPreferences.getBoolean("is_random_alarm", false));
            adhanCheckBox.setChecked(prefs.sharedPreferences.getBoolean("use_adhan", false));

            alarmCheckBox.setOnCheckedChangeListener(this);
            ascendingCheckBox.setOnCheckedChangeListener(this);
            randomCheckBox.setOnCheckedChangeListener(this);
            adhanCheckBox.setOnCheckedChangeListener(this);

            setupRingtonePicker();


        } catch (Resources.NotFoundException e){
            // Only a missing resource is caught, and the rest of onCreate after the failing line
            // is then skipped.
            e.printStackTrace();
        }

    }

    /**
     * Builds a title-to-URI map of the device ringtones and makes ringtoneView open a
     * single-choice dialog over it. The map is a LinkedHashMap, so the dialog lists titles in
     * cursor order. Two ringtones with the same title collapse into one entry, which holds the
     * later URI at the earlier position. The label shows the stored ringtone name, or
     * selectedRingtoneName ("Default" at first) when none was saved.
     */
    public final void setupRingtonePicker() {
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor ringtoneCursor = manager.getCursor();
        Map<String,Uri> ringtones = new LinkedHashMap<String,Uri>();

        // getPosition is the current cursor row, which getRingtoneUri turns into the URI for that
        // row.
        while (ringtoneCursor.moveToNext()) {
            ringtones.put(ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), manager.getRingtoneUri(ringtoneCursor.getPosition()));
        }
        this.ringtones = ringtones;
        ringtoneView.setText(getString(R.string.set_alarm_select_ringtone, prefs.sharedPreferences.getString("ringtone_selected_name", selectedRingtoneName)));
        ringtoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are copied into a list each time the dialog opens, so a dialog
                // position maps back to a map key.
                final List<String> names = new ArrayList<>(ringtones.keySet());

                // -1 leaves no item checked, which happens when nothing is stored or the stored
                // URI matches none of the current ringtones.
                int checkedItem = -1;
                final String selectedUri = prefs.sharedPreferences.getString("ringtone_selected", "");
                for(int i = 0; i < names.size(); i++) {
                    String name = names.get(i);
                    // The checked item is found by comparing URI text, ignoring case; the stored
                    // name plays no part in this match.
                    if(ringtones.get(name).toString().equalsIgnoreCase(selectedUri)){
                        checkedItem = i;
                        break;
                    }
                }

                DialogInterface.OnClickListener onSelectListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index in the adapter, and the adapter holds the names
                        // in the same order as this list.
                        selectedRingtoneName = names.get(which);
                        ringtoneUri = ringtones.get(selectedRingtoneName);
                        try {
                            // A second pick reuses the player: stop and reset return it to the
                            // idle state that setDataSource requires.
                            if(mediaPlayer == null){
                                mediaPlayer = new MediaPlayer();
                            }else {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            mediaPlayer.setDataSource(ActivitySetAlarm.this, ringtoneUri);
                            // The preview plays once, without looping, on the music stream;
                            // prepare is synchronous, so start only runs once the source is ready.
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setLooping(false);
                            mediaPlayer.prepare();
                            mediaPlayer.start();

                        } catch (IOException e) {
                            // A ringtone that cannot be previewed is not kept as the pick, and the
                            // unprepared player is dropped.
                            ringtoneUri = null;
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                };


                DialogInterface.OnClickListener onOkButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preview is stopped and the player released, so the next dialog
                        // starts with a fresh player.
                        if(mediaPlayer != null){
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // Nothing to store when no ringtone was picked in this dialog
                        if (ringtoneUri != null) {
                            // The URI and the name are written in two separate edit-and-save
                            // rounds. The dialog matches on the URI next time, and the label shows
                            // the name.
                            prefs.edit();
                            prefs.editor.putString("ringtone_selected", ringtoneUri.toString());
                            prefs.save();
                            prefs.edit();
                            prefs.editor.putString("ringtone_selected_name", selectedRingtoneName);
                            prefs.save();
                        }
                        // The label reads the name back from preferences, so after a failed
                        // preview or no pick it keeps the previously stored name.
                        ringtoneView.setText(getString(R.string.set_alarm_select_ringtone, prefs.sharedPreferences.getString("ringtone_selected_name", selectedRingtoneName)));
                        dialog.dismiss();

                    }
                };

                DialogInterface.OnClickListener onCancelButtonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel writes nothing to preferences, and drops the previewed
                                // ringtoneUri, so a later OK without a new pick stores nothing.
                                ringtoneUri = null;
                                if(mediaPlayer != null){
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                dialog.dismiss();
                            }
                        };

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySetAlarm.this);

                        builder.setTitle("Select Ringtone");

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivitySetAlarm.this,
                                android.R.layout.select_dialog_singlechoice);
                        // The platform single-choice row layout shows a radio mark on the checked
                        // item.
                        adapter.addAll(names);

                        builder.setNegativeButton(android.R.string.cancel, onCancelButtonListener);
                        builder.setPositiveButton(android.R.string.ok, onOkButtonListener);
                        builder.setSingleChoiceItems(adapter, checkedItem, onSelectListener);
                        // Not cancelable, so the dialog only closes through OK or Cancel, and each
                        // of those stops the preview.
                        builder.setCancelable(false);


                builder.show();
            }
        });

    }


    @Override
    public void onBackPressed() {
        // Uses the views' selected state, not preferences, to see whether any prayer is still on.
        boolean alarmSet = false;
        for(TextView prayerView : prayerViews){
            if(prayerView.isSelected()){
                alarmSet = true;
            }
        }
        if(!alarmSet){
            // If the box was checked, unchecking it fires onCheckedChanged, which stores the alarm
            // as off and writes false for all five prayer keys.
            alarmCheckBox.setChecked(false);
        }
        // An empty intent is returned with RESULT_OK whether or not anything changed.
        Intent intent = new Intent();
        if(getParent() == null){
            // When this activity is embedded in a parent, the result is set on the parent.
            setResult(RESULT_OK, intent);
        }else{
            getParent().setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves all four checkboxes, and the branch is picked by comparing view ids.
        int viewId = buttonView.getId();
        if(viewId == alarmCheckBox.getId()){
            // Switching the master alarm also sets all five prayers to the same value, both in the
            // views and in the stored per-prayer flags. Example: unchecking with alarmIndex 2
            // stores false for alarm 2's flag and for its five prayer keys.
            prefs.setAlarmFlag(prefs.formatKey("is_alarm_set_for_%d", alarmIndex), isChecked);
            for(int i = 0; i < prayerViews.length; ++i) {
                TextView prayerView = prayerViews[i];
                prayerView.setEnabled(isChecked);
                prayerView.setSelected(isChecked);

                String key = getAlarmKey(i);
                if (key != null) {
                    prefs.edit();
                    prefs.editor.putBoolean(key, isChecked);
                    prefs.save();
                }
            }
        } else if(viewId == ascendingCheckBox.getId()) {
            prefs.edit();
            prefs.editor.putBoolean("is_ascending_alarm", isChecked);
            prefs.save();
        } else if(viewId == randomCheckBox.getId()) {
            prefs.edit();
            prefs.editor.putBoolean("is_random_alarm", isChecked);
            prefs.save();
            // Random and adhan exclude each other. Unchecking the other box fires this listener
            // again, and that call stores the other box's false value.
            if(isChecked) {
                adhanCheckBox.setChecked(false);
            }
        } else if(viewId == adhanCheckBox.getId()){
            prefs.edit();
            prefs.editor.putBoolean("use_adhan", isChecked);
            prefs.save();
            if(isChecked) {
                randomCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Maps a view index from 0 to 4 to that prayer's key for alarmIndex. Any other index gives
     * null, which callers treat as no key to read or write.
     */
    public final String getAlarmKey(int prayerViewIndex) {
        switch (prayerViewIndex) {
            case 0:
                return prefs.formatKey("is_fajr_alarm_set_for_%d", alarmIndex);
            case 1:
                return prefs.formatKey("is_dhuhr_alarm_set_for_%d", alarmIndex);
            case 2:
                return prefs.formatKey("is_asr_alarm_set_for_%d", alarmIndex);
            case 3:
                return prefs.formatKey("is_maghrib_alarm_set_for_%d", alarmIndex);
            case 4:
                return prefs.formatKey("is_isha_alarm_set_for_%d", alarmIndex);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // This is the tag set in onCreate; a view without an Integer tag would fail this cast.
        int viewIndex = (Integer) v.getTag();
        String currentKey = getAlarmKey(viewIndex);
        // The new state is the inverse of the stored flag, not of the view's selected state.
        // Example: a stored true gives enabled false, which is then saved and shown. With a null
        // key the result is always true and nothing is stored.
        boolean enabled = !(currentKey != null && prefs.sharedPreferences.getBoolean(currentKey, false)); // toggle
        if (currentKey!=null) {
            prefs.edit();
            prefs.editor.putBoolean(currentKey, enabled);
            prefs.save();
        }

        v.setSelected(enabled);
    }

    @Override
    public void onDestroy() {
        // The player can still be playing if the activity is destroyed while the dialog is open.
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ringtoneView.setOnClickListener(null);
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();

    }

    /**
     * Inflates the ad layout without attaching it, creates the ad with the placement id from a
     * string resource, and requests it. Of the listener's callbacks, only onAdLoaded does any
     * work.
     */
    public final void loadNativeAd (){
        LayoutInflater inflater = LayoutInflater.from(this);

        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_unit, nativeAdLayout, false);

        adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);


        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.facebook_native_banner_id));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed

                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);

        // Request an ad
        nativeBannerAd.loadAd();

    }

    /**
     * Runs once the ad has loaded. It attaches the pre-inflated view, fills in the options icon,
     * texts and call-to-action, and registers the layout for the ad library's click handling.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Add the Ad view into the ad container.
        nativeAdLayout.addView(nativeAdView);

        // Create native UI using the ad metadata.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout, AdOptionsView.Orientation.HORIZONTAL, 20);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView);

        // Set the Text.
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);


        // Setting the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        if (nativeBannerAd.hasCallToAction()) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);
        } else {
            nativeAdCallToAction.setVisibility(View.INVISIBLE);
        }
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Only the call-to-action button is registered as clickable; the icon view is passed
        // separately as the ad's icon.
        nativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews);

        sponsoredLabel.setText(R.string.sponsored);
        // Setting up a listener.
        nativeBannerAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Obtain the ID of the view that got clicked.
                    int id = view.getId();

                    // Log which of the ad components was clicked.
                    switch (id) {
                        case R.id.native_ad_call_to_action:
                            Log.d(TAG, "Call to action button clicked");
                            break;
                        case R.id.native_icon_view:
                            Log.d(TAG, "Main image clicked");
                            break;
                        default:
                            // Handle clicks on other views.
                            Log.d(TAG, "Other ad component clicked");
                            break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the ad's own click handling
                // still runs after the log line.
                return false;
            }
        });

    }
}
