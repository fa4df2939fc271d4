/*
 * Feeds a RecyclerView with autocomplete suggestions, one row per QueryResultBean showing its
 * output text. Callers push a new list through refresh, the RecyclerView then reads it through
 * getItemCount and onBindViewHolder, and a tap on a row passes that row's output string to the
 * listener set with setSearchRowListener. The adapter owns its list and rewrites it in place, so
 * binding always reads the items from the latest refresh.
 */
package com.bradebex.musiclover.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradebex.musiclover.R;
import com.bradebex.musiclover.entity.QueryResultBean;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteRvAdapter extends RecyclerView.Adapter<AutocompleteRvAdapter.AutocompleteViewHolder> {
    /**
     * Starts empty rather than null, so getItemCount returns 0 before the first refresh.
     */
    private List<QueryResultBean> results = new ArrayList<>();
    private Context mContext;
    private SearchRowListener mSearchRowListener;

    public AutocompleteRvAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @NonNull
    @Override
    public AutocompleteViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_autocomplete_row, viewGroup, false);
        return new AutocompleteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AutocompleteViewHolder autocompleteViewHolder, int i) {
        final QueryResultBean result = results.get(i);
        autocompleteViewHolder.txtTitle.setText(result.getOutput());

        // A new listener replaces the old one on every bind, so a recycled row always reports the
        // term it currently shows.
        autocompleteViewHolder.viewRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; taps made before setSearchRowListener are ignored.
                if (mSearchRowListener != null) {
                    mSearchRowListener.onSearchRowClick(result.getOutput());
                }
            }
        });

    }

    /**
     * Copies the items into the adapter's own list; with needNotify false the RecyclerView is not
     * told about the new size, so the caller has to notify before the view next reads it.
     */
    public void refresh(List<QueryResultBean> result, boolean needNotify) {
        results.clear();
        results.addAll(result);
        if (needNotify) {
            notifyDataSetChanged();
        }
    }

    public void setSearchRowListener(SearchRowListener searchRowListener) {
        mSearchRowListener = searchRowListener;
    }

    class AutocompleteViewHolder extends RecyclerView.ViewHolder {
        final View viewRow;
        final TextView txtTitle;

        AutocompleteViewHolder(@NonNull View itemView) {
            super(itemView);
            viewRow = itemView.findViewById(R.id.layoutRow);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }

    public interface SearchRowListener {
        void onSearchRowClick(String term);
    }
}
