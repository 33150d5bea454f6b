/*
 * Feeds SlideItem entries into a RecyclerView. Each row inflates recycler_item and shows the
 * item's image and title. It also attaches a SlideClickListener to the image that carries this
 * adapter and the row position. The host is stored so the listener can reach the screen that owns
 * the slider.
 */
package app.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.scheduling.SlideHost;

import com.norletor.prayerstime.R;

import java.util.ArrayList;

public class SlideAdapter extends RecyclerView.Adapter{

    public LayoutInflater inflater;
    public ArrayList<SlideItem> items;
    public SlideHost host;

    public static class SlideViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView imageView;
        public SlideViewHolder(View itemView){
            super(itemView);
            title = itemView.findViewById(R.id.tv);
            imageView = itemView.findViewById(R.id.iv);
        }
    }
    public SlideAdapter(Context context, ArrayList<SlideItem> items, SlideHost host){
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, not copied, so changes to it show up in the next
        // count or bind.
        this.items = items;
        this.host = host;
    }



    public int getItemCount(){
        return this.items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_item, parent, false);
        return new SlideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SlideViewHolder slideHolder =(SlideViewHolder) holder;
        slideHolder.imageView.setImageResource(items.get(position).imageRes);
        slideHolder.title.setText(items.get(position).title);
        // The listener sits only on the image, so taps on the title do nothing.
        slideHolder.imageView.setOnClickListener(new SlideClickListener(this,position));

    }









}
