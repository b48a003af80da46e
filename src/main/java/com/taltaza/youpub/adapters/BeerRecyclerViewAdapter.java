/*
 * Shows Beer objects in a RecyclerView, one row per beer with its title and a Picasso-loaded
 * image. The list can be swapped through loadNewData. Each row's holder handles its own clicks,
 * looking up the Beer at its current position and passing it to the listener set with
 * setOnItemClickListener.
 */
package com.taltaza.youpub.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Beer;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BeerRecyclerViewAdapter
        extends RecyclerView.Adapter<BeerRecyclerViewAdapter.BeerRecyclerViewHolder>
{
    private static final String TAG = "BeerRecyclerViewAdapter";
    private List<Beer> beerList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public BeerRecyclerViewAdapter(Context context, List<Beer> beerList)
    {
        this.beerList = beerList;
        mContext = context;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as 0 rows, so onBindViewHolder is never called against a null list.
        return (beerList != null && beerList.size() != 0) ? beerList.size() : 0;
    }

    @Override
    public BeerRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout parameters.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.beer_view_list, parent, false);
        BeerRecyclerViewHolder beerRecyclerViewHolder = new BeerRecyclerViewHolder(layoutView);
        return beerRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(BeerRecyclerViewHolder holder, int position)
    {
        // Popola il formato con i dati della riga attuale
        holder.nomeBirra.setText(beerList.get(position).getTitle());
        // The same placeholder is shown while the image loads and is kept if the load fails.
        Picasso.with(mContext)
                .load(beerList.get(position).getImage())
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .into(holder.logoBirra);
    }

    class BeerRecyclerViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        private static final String TAG = "BeerRecyclerViewHolder";
        public TextView nomeBirra;
        public ImageView logoBirra;


        public BeerRecyclerViewHolder(View beerView)
        {
            super(beerView);
            beerView.setOnClickListener(this);
            nomeBirra = (TextView) beerView.findViewById(R.id.beer_name);
            logoBirra = (ImageView) beerView.findViewById(R.id.beer_photo);
        }


        @Override
        public void onClick(View view)
        {
            // getAdapterPosition gives NO_POSITION while the holder is not tied to a row, such as
            // during a refresh, and the check keeps get from receiving -1. A null listener means
            // clicks are ignored.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
            {
                mOnItemClickListener.onItemClicked(beerList.get(getAdapterPosition()));
            }

        }
    }


    public void loadNewData(List<Beer> newBeers)
    {
        beerList = newBeers;
        // Makes RecyclerView recount the items and rebind every visible row from the new list.
        notifyDataSetChanged();

    }

    public interface OnItemClickListener
    {
        void onItemClicked(Beer beer);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

}
