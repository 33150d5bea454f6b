/*
 * Shows AppItem entries in a RecyclerView. Each row inflates the moreapp layout, sets the entry's
 * icon as its background and shows its title. Each row also gets a MoreAppClickListener that opens
 * the entry's URL. The constructor copies the given list, so later changes to the caller's list do
 * not reach the rows.
 */
package app.moreapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.prayerstime.R;

import java.util.ArrayList;

public class MoreAppsAdapter  extends RecyclerView.Adapter{
    public Context context;
    public ArrayList<AppItem> items;
    public View inflate;
    public MoreAppsAdapter(Context context, ArrayList<AppItem> items){
        this.context=context;
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public int getItemCount(){
        return this.items.size();
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    public long getItemId(int position){
        return (long)position;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.moreapp_layout, parent, false);
        return new MoreAppViewHolder(inflate);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreAppViewHolder appHolder =(MoreAppViewHolder)holder;
        appHolder.icon.setBackgroundResource(items.get(position).iconRes);
        appHolder.name.setText(items.get(position).title);
        // A new listener is built on each bind so it carries the current position, replacing
        // whatever listener a recycled container had.
        appHolder.container.setOnClickListener(new MoreAppClickListener(this,position));
    }

    public static class MoreAppViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView name;
        public LinearLayout container;
        public MoreAppViewHolder(View itemView){
            super(itemView);
            icon = itemView.findViewById(R.id.moreapp_img);
            name = itemView.findViewById(R.id.app_name);
            container =itemView.findViewById(R.id.layout);


        }
    }
}
