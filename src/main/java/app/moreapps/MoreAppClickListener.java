/*
 * Opens one adapter row's URL with an ACTION_VIEW intent when that row is tapped.
 */
package app.moreapps;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class MoreAppClickListener implements View.OnClickListener {
    public final MoreAppsAdapter adapter;
    public final int position;

    public MoreAppClickListener(MoreAppsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The row is looked up at tap time, at the position captured when the row was bound.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.items.get(position).url));
        adapter.context.startActivity(intent);
    }
}
