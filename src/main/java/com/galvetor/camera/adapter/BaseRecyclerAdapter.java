/*
 * Subclasses supply onCreate and onBind. The base class holds the list, reports its size and sets
 * a click listener on each row as it is bound.
 */
package com.galvetor.camera.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the list it was last handed, one row per item, and reports a tapped row's position and
 * item to the OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Empty until addDatas is called, so no rows show before then.
     */
    private ArrayList<T> mDatas = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        /**
         * The item arrives as Object; receivers cast it to the adapter's type.
         */
        void onItemClick(int position, Object data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The screens hand in their own list again after each change, so it is kept as it is rather
     * than copied onto the old one.
     */
    public void addDatas(ArrayList<T> datas) {
        // Changes the caller later makes to the list show only after addDatas or a notify method
        // is called again.
        mDatas = datas;
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int position, T data);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final T data = mDatas.get(position);
        onBind(holder, position, data);
        // Set again on every bind, because rows are recycled and would otherwise keep the listener
        // of their old item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time while data is the item from bind time, so
                    // after the list changes without a rebind the two can differ; a row being
                    // removed reports -1.
                    mListener.onItemClick(holder.getAdapterPosition(), data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * A plain holder for subclasses whose rows need no fields of their own.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
