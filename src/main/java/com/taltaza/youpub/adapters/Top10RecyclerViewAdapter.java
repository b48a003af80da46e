/*
 * Shows a ranked list of Beer objects in a RecyclerView as top10_cell rows with a star, name,
 * producer, average vote and rank number. Rank comes only from a row's position in the list, so
 * the caller must pass the beers already in rank order. Each holder handles its row's clicks and
 * passes the Beer at its current position to the OnItemClickListener. loadNewData swaps the list,
 * and getBirra reads one entry.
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

import java.util.List;

public class Top10RecyclerViewAdapter extends RecyclerView.Adapter<Top10RecyclerViewAdapter.Top10RecyclerViewHolder>
{
    private static final String TAG = "Top10RecyclerViewAdapter";
    private Context mContext;
    private List<Beer> mBirreList;
    private OnItemClickListener mOnItemClickListener;

    public Top10RecyclerViewAdapter(Context mContext, List<Beer> mBirreList)
    {
        this.mBirreList = mBirreList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount()
    {
        // A null list gives 0 rows, so binding never reads a null list.
        return (mBirreList != null && mBirreList.size() != 0) ? mBirreList.size() : 0;
    }

    @Override
    public Top10RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.top10_cell, parent, false);
        return new Top10RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Top10RecyclerViewHolder holder, int position)
    {
        Beer birra = mBirreList.get(position);
        // Every branch sets the star because holders are recycled, and a row left unset would keep
        // the star of the beer it showed before. Positions 0, 1 and 2 get gold, silver and bronze,
        // and all later ones get white.
        if (position == 0)
        {
            holder.stella.setImageResource(R.drawable.star_gold);
        }
        else if (position == 1)
        {
            holder.stella.setImageResource(R.drawable.star_silver);
        }
        else if (position == 2)
        {
            holder.stella.setImageResource(R.drawable.star_bronze);
        }
        else
        {
            holder.stella.setImageResource(R.drawable.star_white);
        }
        holder.nome.setText(birra.getTitle());
        holder.produttore.setText(birra.getProduttore());
        // The average is appended using Java's default string conversion of whatever getMediaVoti
        // returns.
        holder.voto.setText("Voto medio: " + birra.getMediaVoti());
        // Ranks start at 1, so position 0 shows "1" and position 9 shows "10".
        holder.posizione.setText(String.valueOf(position + 1));

    }

    // Sostituisce la lista delle birre e aggiorna l'interfaccia
    public void loadNewData(List<Beer> newBirre)
    {
        mBirreList = newBirre;
        // Rebinds all visible rows, which also recomputes each star and rank from the new order.
        notifyDataSetChanged();
    }

    class Top10RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView stella = null;
        TextView nome = null;
        TextView produttore = null;
        TextView voto = null;
        TextView posizione = null;

        public Top10RecyclerViewHolder(View itemView)
        {
            super(itemView);
            stella = (ImageView) itemView.findViewById(R.id.stella);
            nome = (TextView) itemView.findViewById(R.id.nome);
            produttore = (TextView) itemView.findViewById(R.id.produttore);
            voto = (TextView) itemView.findViewById(R.id.voto);
            posizione = (TextView) itemView.findViewById(R.id.posizione);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view)
        {
            // Se e' stato impostato un listener, lo avvisa della birra cliccata
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
            {
                // Reached only when a listener is set and the holder is bound to a row; otherwise
                // getAdapterPosition gives NO_POSITION, which get would reject.
                mOnItemClickListener.onItemClicked(mBirreList.get(getAdapterPosition()));
            }
        }
    }


    public interface OnItemClickListener
    {
        void onItemClicked(Beer birra);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    // Metodo che permette di conoscere la birra relativa ad una certa riga della recyclerview

    public Beer getBirra(int position)
    {
        // Null for a null or empty list; otherwise position must lie in 0..size-1, or List.get
        // throws.
        return (mBirreList != null && mBirreList.size() != 0) ? mBirreList.get(position) : null;
    }
}
