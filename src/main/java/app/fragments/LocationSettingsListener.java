/*
 * Positive button of the GPS-off dialog in QiblaFragment: starts the system location source
 * settings screen from the fragment so the user can turn a provider on.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final QiblaFragment fragment;

    public LocationSettingsListener(QiblaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.startActivity(myIntent);
    }
}
