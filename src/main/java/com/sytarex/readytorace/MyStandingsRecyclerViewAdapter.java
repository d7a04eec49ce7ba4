/*
 * Binds a list of standings rows to a RecyclerView. onCreateViewHolder inflates one
 * fragment_standings row, and its ViewHolder finds the four text views once. onBindViewHolder then
 * copies the item at a position into those views as the list scrolls.
 */
package com.sytarex.readytorace;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytarex.readytorace.dummy.StandingsContent.StandingsItem;

import java.util.List;

/**
 * Shows the rank, name, country and points of each {@link StandingsItem}.
 */
public class MyStandingsRecyclerViewAdapter extends RecyclerView.Adapter<MyStandingsRecyclerViewAdapter.ViewHolder> {

    private final List<StandingsItem> mValues;

    public MyStandingsRecyclerViewAdapter(List<StandingsItem> items) {
        // Held by reference, not copied, so getItemCount and binding always read the caller's list
        // as it is now.
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_standings, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StandingsItem item = mValues.get(position);
        holder.mRankView.setText(item.rank);
        holder.mNameView.setText(item.name);
        holder.mCountryView.setText(item.country);
        holder.mPointsView.setText(item.points);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mRankView;
        public final TextView mNameView;
        public final TextView mCountryView;
        public final TextView mPointsView;

        public ViewHolder(View view) {
            super(view);
            // Looking the views up here, once per holder, spares a findViewById on every rebind.
            mRankView = (TextView) view.findViewById(R.id.rank);
            mNameView = (TextView) view.findViewById(R.id.name);
            mCountryView = (TextView) view.findViewById(R.id.country);
            mPointsView = (TextView) view.findViewById(R.id.points);
        }
    }
}
