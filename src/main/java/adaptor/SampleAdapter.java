/*
 * Binds a list of Thumb items to a RecyclerView, drawing each item's thumbs value as an image in a
 * square image view and passing taps and long presses to one listener. The adapter keeps the list
 * reference it was given and does not copy it, so later changes to that list appear only after the
 * caller notifies the adapter. Each ItemViewHolder is an inner class and reads the adapter's
 * listener field at click time, so the most recently set listener is the one called.
 */
package adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import custom.Square_imageview_height;

import flower.crown.editor.photo.FlappeX.R;

import java.util.ArrayList;

import model.Thumb;

/**
 * Shows each Thumb as a square image row.
 */
public class SampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private ArrayList<Thumb> arrayList;
    /**
     * Must be set through setOnItemClickListener before the first tap, because the holders call it
     * without a null check.
     */
    private onClickListner onclicklistner;
    private View headerView;

    public SampleAdapter(Context context, ArrayList<Thumb> arraylist) {

        this.context = context;
        this.arrayList = arraylist;
    }

    public void setOnItemClickListener(onClickListner clickListener) {
        onclicklistner = clickListener;
    }

    public interface onClickListner {
        void onItemClick(int position, View view);
        void onItemLongClick(int position, View v);
    }
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is never reused
        // for another position; onCreateViewHolder ignores the value and inflates the same layout
        // each time.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_recycler_row_sample_item,parent,false);
        return new ItemViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        try {
            // The int from getThumbs is handed to Picasso as a drawable resource id; any
            // exception, such as a position past the end of the list, is caught and ignored here.
            Picasso.with(context)
                    .load(arrayList.get(position).getThumbs())
                    .into(itemViewHolder.img_overlay);

        } catch (Exception e) {
        }
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener {

         Square_imageview_height img_overlay;
         SampleAdapter sampleAdapter;

        public ItemViewHolder(View itemView, SampleAdapter sampleAdapter) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            img_overlay = itemView.findViewById(R.id.img_overlay);

            this.sampleAdapter=sampleAdapter;

            itemView.setOnClickListener(this);
        }
        @Override

        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION (-1) while the row is being removed or
            // laid out again, and that value is passed on unchanged.
            onclicklistner.onItemClick(getAdapterPosition(), v);


        }

        @Override
        public boolean onLongClick(View v) {
            onclicklistner.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }


}
