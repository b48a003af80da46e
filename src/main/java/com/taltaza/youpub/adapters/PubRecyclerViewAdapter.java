/*
 * Shows Pub items in a RecyclerView as pub_cell rows with a logo, title, address and distance. The
 * list comes from the constructor or from loadNewData. Each holder handles its row's clicks and
 * hands the Pub at its current position to the OnItemClickListener, and getPub returns an entry by
 * position for other callers.
 */
package com.taltaza.youpub.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Pub;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PubRecyclerViewAdapter extends RecyclerView.Adapter<PubRecyclerViewAdapter.PubRecyclerViewHolder>
{
    private static final String TAG = "PubRecyclerViewAdapter";
    private Context mContext;
    private List<Pub> mPubList;
    /**
     * Null until setOnItemClickListener runs. Holders read it when clicked, so it also applies to
     * existing rows.
     */
    private OnItemClickListener mOnItemClickListener;


    public PubRecyclerViewAdapter(Context mContext, List<Pub> mPubList)
    {
        this.mContext = mContext;
        this.mPubList = mPubList;
    }

    @Override
    public int getItemCount()
    {
        // A null list gives 0 rows, so onBindViewHolder never reads a null list.
        return (mPubList != null && mPubList.size() != 0) ? mPubList.size() : 0;
    }

    @Override
    public PubRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Prende il formato definito in pub_cell
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.pub_cell, parent, false);
        return new PubRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PubRecyclerViewHolder holder, int position)
    {
        Pub pubItem = mPubList.get(position);
        // Set the image of pub using the Picasso library
        Log.d(TAG, "onBindViewHolder: " + pubItem);
        // The placeholder shows while the image loads and stays if the load fails.
        Picasso.with(mContext).load(pubItem.getImage()).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(holder.logo);
        holder.nome.setText(pubItem.getTitle());
        // Each Pub needs a posizione object, since the address is read from it.
        holder.indirizzo.setText(pubItem.getPosizione().getAddress());
        // Formats the distance with one decimal using the default locale. For example, 2.36
        // becomes "2.4 Km", or "2,4 Km" where the locale uses a decimal comma.
        holder.distanza.setText(String.format("%.1f", pubItem.getDistanza()) + " Km");
    }

    class PubRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView logo = null;
        TextView nome = null;
        TextView indirizzo = null;
        TextView distanza = null;

        public PubRecyclerViewHolder(View itemView)
        {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.thumbnail);
            nome = (TextView) itemView.findViewById(R.id.nome);
            indirizzo = (TextView) itemView.findViewById(R.id.indirizzo);
            distanza = (TextView) itemView.findViewById(R.id.distanza);
            itemView.setOnClickListener(this); // Sets the listener

        }


        @Override
        public void onClick(View pubView)
        {
            // NO_POSITION is returned while the holder is not bound to a row, for example during a
            // refresh; the check keeps get from receiving -1.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
            {
                mOnItemClickListener.onItemClicked(mPubList.get(getAdapterPosition()));
            }
        }
    }

    // Sostituisce la lista dei pub e aggiorna l'interfaccia
    public void loadNewData(List<Pub> newPubs)
    {
        mPubList = newPubs;
        notifyDataSetChanged();
    }

    // Interfaccia che permette di definire il comportamento al click di ciascun elemento
    public interface OnItemClickListener
    {
        void onItemClicked(Pub pub);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    // Metodo che permette di conoscere il pub relativo ad una certa riga della recyclerview
    public Pub getPub(int position)
    {
        // Null for a null or empty list. Otherwise position must be within 0..size-1, as List.get
        // throws for other indexes.
        return (mPubList != null && mPubList.size() != 0) ? mPubList.get(position) : null;
    }
}
