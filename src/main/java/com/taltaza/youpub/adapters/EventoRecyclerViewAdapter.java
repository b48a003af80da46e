/*
 * Shows Evento items in a RecyclerView as evento_cell rows with an image, title, start date and
 * end date. The list comes from the constructor or from loadNewData. A click on a row is routed by
 * its holder to the registered OnItemClickListener with the Evento at that row, and getEvento
 * gives callers the same lookup by position.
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
import com.taltaza.youpub.model.Evento;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventoRecyclerViewAdapter extends RecyclerView.Adapter<EventoRecyclerViewAdapter.EventoRecyclerViewHolder>
{
    private static final String TAG = "EventoRecyclerViewAdapt";
    private Context mContext;
    private List<Evento> mEventiList;
    /**
     * Stays null until setOnItemClickListener runs. Holders read it at click time, so rows created
     * earlier also use a listener set later.
     */
    private OnItemClickListener mOnItemClickListener;

    public EventoRecyclerViewAdapter(Context mContext, List<Evento> mEventiList)
    {
        this.mContext = mContext;
        this.mEventiList = mEventiList;

    }

    @Override
    public int getItemCount()
    {
        // A null list yields 0 rows, so onBindViewHolder never reads from a null list.
        return (mEventiList != null && mEventiList.size() != 0) ? mEventiList.size() : 0;
    }

    @Override
    public EventoRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.evento_cell, parent, false);
        return new EventoRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventoRecyclerViewHolder holder, int position)
    {
        Evento eventoItem = mEventiList.get(position);
        // Set the image of the event using the Picasso library
        Picasso.with(mContext).load(eventoItem.getImage()).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(holder.logo);
        holder.nome.setText(eventoItem.getTitle());
        holder.dataInizio.setText(eventoItem.getDataInizio());
        holder.dataFine.setText(eventoItem.getDataFine());
    }

    class EventoRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        ImageView logo;
        TextView nome;
        TextView dataInizio;
        TextView dataFine;

        public EventoRecyclerViewHolder(View itemView)
        {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.thumbnail);
            nome = (TextView) itemView.findViewById(R.id.nome);
            dataInizio = (TextView) itemView.findViewById(R.id.data_inizio);
            dataFine = (TextView) itemView.findViewById(R.id.data_fine);
            // The holder itself is the row's click handler, so each click can use that holder's
            // current position.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view)
        {
            // NO_POSITION is returned while the holder is not bound to a row, such as during a
            // refresh; the check keeps get from receiving -1.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
            {
                mOnItemClickListener.onItemClicked(mEventiList.get(getAdapterPosition()));
            }
        }
    }


    public void loadNewData(List<Evento> newEventi)
    {
        mEventiList = newEventi;
        // Rebinds every visible row from the new list, which is held by reference.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener
    {
        void onItemClicked(Evento evento);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    // Metodo che permette di conoscere l'evento relativo ad una certa riga della recyclerview
    public Evento getEvento(int position)
    {
        // Returns null for a null or empty list. Otherwise position must lie in 0..size-1, as
        // List.get throws for any other index.
        return (mEventiList != null && mEventiList.size() != 0) ? mEventiList.get(position) : null;
    }


}
