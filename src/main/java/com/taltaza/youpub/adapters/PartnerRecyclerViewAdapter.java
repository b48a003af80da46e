/*
 * Shows Partner items in a RecyclerView as partner_cell rows with a logo, title and address. Each
 * holder is its row's click handler and passes the Partner at its current position to the
 * OnItemClickListener, if one is set. loadNewData swaps the list, and getPartner reads one entry
 * by position.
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
import com.taltaza.youpub.model.Partner;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PartnerRecyclerViewAdapter extends RecyclerView.Adapter<PartnerRecyclerViewAdapter.PartnerRecyclerViewHolder>
{
    private static final String TAG = "PartnerRecyclerViewAdap";
    private Context mContext;
    private List<Partner> mPartnerList;
    /**
     * Null until setOnItemClickListener is called; it is read at click time, so it also applies to
     * rows that already exist.
     */
    private OnItemClickListener mOnItemClickListener;

    public PartnerRecyclerViewAdapter(Context mContext, List<Partner> mPartnerList)
    {
        this.mContext = mContext;
        this.mPartnerList = mPartnerList;
    }

    @Override
    public int getItemCount()
    {
        // A null list gives 0 rows, so binding never touches it.
        return (mPartnerList != null && mPartnerList.size() != 0) ? mPartnerList.size() : 0;
    }

    @Override
    public PartnerRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row; the parent supplies the
        // layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_cell, parent, false);
        return new PartnerRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartnerRecyclerViewHolder holder, int position)
    {
        Partner partnerItem = mPartnerList.get(position);
        // Set the image of the partner using the Picasso library
        Picasso.with(mContext)
               .load(partnerItem.getImage())
               .error(R.drawable.placeholder)
               .placeholder(R.drawable.placeholder)
               .into(holder.logo);
        holder.nome.setText(partnerItem.getTitle());
        // The address is read from the Partner's nested indirizzo object, so each bound Partner
        // needs one for the row to bind.
        holder.indirizzo.setText(partnerItem.getIndirizzo().getAddress());

    }


    class PartnerRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView logo = null;
        TextView nome = null;
        TextView indirizzo = null;

        public PartnerRecyclerViewHolder(View itemView)
        {
            super(itemView);

            logo = (ImageView) itemView.findViewById(R.id.thumbnail);
            nome = (TextView) itemView.findViewById(R.id.nome);
            indirizzo = (TextView) itemView.findViewById(R.id.indirizzo);

            // Listener del click sull'elemento della lista della recyclerview
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view)
        {
            // NO_POSITION means the holder is not tied to a row, such as during a data refresh;
            // the check keeps get from receiving -1.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
            {
                mOnItemClickListener.onItemClicked(mPartnerList.get(getAdapterPosition()));
            }

        }
    }

    public void loadNewData(List<Partner> newPartners)
    {
        mPartnerList = newPartners;
        // Rebinds every visible row from the new list, which is held by reference.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener
    {
        void onItemClicked(Partner partner);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    // Metodo che permette di conoscere il partner relativo ad una certa riga della recyclerview
    public Partner getPartner(int position)
    {
        // Null for a null or empty list; any other list needs position in 0..size-1, or List.get
        // throws.
        return (mPartnerList != null && mPartnerList.size() != 0) ? mPartnerList.get(position) : null;
    }
}
