/*
 * Runs the More Apps screen. onCreateView inflates the layout, then onViewCreated sets the
 * activity title, sets up a two-column grid and fills it with four hard-coded entries through
 * MoreAppsAdapter.
 */
package app.moreapps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.prayerstime.R;

import java.util.ArrayList;
import java.util.Objects;

public class MoreAppsFragment extends Fragment {


    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_more_app, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle bundle) {
        // If the fragment has no activity, requireNonNull throws and the catch below logs the
        // exception. The grid is then left without an adapter.
        try {
            Objects.requireNonNull(getActivity()).setTitle("More Apps");
            RecyclerView recyclerView = view.findViewById(R.id.myrecycler_more_app);
            // With 2 spans, the four entries fill two rows.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
            // Fixed size lets RecyclerView skip re-measuring itself when the adapter contents
            // change.
            recyclerView.setHasFixedSize(true);

            ArrayList<AppItem> arrayList = new ArrayList<>();
            arrayList.add(new AppItem(R.drawable.english_icon, "English Learning ", "https://play.google.com/store/apps/details?id=com.example.learnurdutoeng"));
            arrayList.add(new AppItem(R.drawable.quoete,"Inspirational Quotes ","https://play.google.com/store/apps/details?id=com.motivitionalquoutes.lovequotes"));
            arrayList.add(new AppItem(R.drawable.dictionary, "Offline Medical Dictionary", "https://play.google.com/store/apps/details?id=com.example.medicaldictionary"));
            arrayList.add(new AppItem(R.drawable.photocollage, "Photo Collage Maker Pro", "https://play.google.com/store/apps/details?id=com.photoeditor.collagemaker.gridmaker"));
            // The adapter copies this list, so later edits to arrayList would not show in the
            // grid.
            MoreAppsAdapter moreAppsAdapter = new MoreAppsAdapter(getContext(),arrayList);
            recyclerView.setAdapter(moreAppsAdapter);

        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }
}
