/*
 * Shows Cibo items in a RecyclerView as cibo_cell rows holding a name, an HTML-formatted
 * description and a Picasso-loaded thumbnail. The list is set in the constructor and can be
 * replaced by loadNewData; rows have no click handling.
 */
package com.taltaza.youpub.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Cibo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CiboRecyclerViewAdapter extends RecyclerView.Adapter<CiboRecyclerViewAdapter.CiboRecyclerViewHolder>
{
    private static final String TAG = "CiboRecyclerViewAdapter";
    private List<Cibo> ciboList;
    private Context mContext;

    public CiboRecyclerViewAdapter(Context mContext, List<Cibo> ciboList)
    {
        this.ciboList = ciboList;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount()
    {
        // Returns 0 for a null list, so binding never touches a null list.
        return (ciboList != null && ciboList.size() != 0) ? ciboList.size() : 0;
    }

    @Override
    public CiboRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View layoutView = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.cibo_cell, parent, false);
        CiboRecyclerViewHolder ciboRecyclerViewHolder = new CiboRecyclerViewHolder(layoutView);
        return ciboRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(CiboRecyclerViewHolder holder, int position)
    {
        holder.nome.setText(ciboList.get(position).getNome());
        // Html.fromHtml turns the description's markup into styled text, so tags such as bold are
        // rendered rather than shown literally.
        holder.descrizione.setText(Html.fromHtml(ciboList.get(position).getDescrizione()));
        // The placeholder shows during loading and remains when the image cannot be loaded.
        Picasso.with(mContext)
               .load(ciboList.get(position).getImmagine())
               .error(R.drawable.placeholder)
               .placeholder(R.drawable.placeholder)
               .into(holder.thumbnail);
    }

    /**
     * Looks up its three views once, so binding only has to set their contents.
     */
    class CiboRecyclerViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;
        public TextView nome;
        public TextView descrizione;

        public CiboRecyclerViewHolder(View itemView)
        {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            nome = (TextView) itemView.findViewById(R.id.nome);
            descrizione = (TextView) itemView.findViewById(R.id.descrizione);
        }
    }

    public void loadNewData(List<Cibo> nuovoCibo)
    {
        // The new list is held by reference; notifyDataSetChanged rebinds every visible row from
        // it.
        ciboList = nuovoCibo;
        notifyDataSetChanged();
    }
}
