/*
 * Fetches the standings JSON with OkHttp and shows it as a list or grid. onCreateView returns an
 * empty-state view at once. The network callback then refills the shared StandingsContent.ITEMS on
 * a worker thread, inflates a RecyclerView, and posts to the UI thread to put that list inside the
 * fragment's root. The column count comes from the fragment arguments and picks a linear or grid
 * layout.
 */
package com.sytarex.readytorace;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.sytarex.readytorace.dummy.StandingsContent;
import com.sytarex.readytorace.json.Person;
import com.sytarex.readytorace.json.Standings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A fragment representing a list of Items.
 */
public class StandingsFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";


    /**
     * Used when the fragment has no arguments. Values of 1 or less give a single-column list,
     * larger values give a grid.
     */
    private int mColumnCount = 4;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StandingsFragment() {
    }

    /**
     * The count goes into the arguments rather than a field, because the fragment manager restores
     * arguments when it recreates the fragment.
     */
    @SuppressWarnings("unused") public static StandingsFragment newInstance(int columnCount) {
        StandingsFragment fragment = new StandingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("StandingsFragment onCreate");
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, and 0 falls into the linear layout.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Logger.i("StandingsFragment onCreateView");
        // Returned right away, so the fragment has content while the request runs. On failure, bad
        // JSON or an empty list, this view stays.
        View emptyStandingsView = inflater.inflate(R.layout.fragment_standings_list_empty, container, false);
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Loading...");
        pd.setCancelable(false);


        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(ReadyToRaceApplication.dataUrl("standings.json")).build();
        Logger.i("Calling for standings");
        client.newCall(request).enqueue(new Callback() {
            // Only the dialog is handled here, so the empty view remains.
            @Override public void onFailure(Call call, IOException e) {
                Logger.e(e, "BAD NETWORK CONNECTION");
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            // this happens on a background thread
            @Override public void onResponse(final Call call, final Response response) throws IOException {
                // ITEMS is static and shared with the adapter. Clearing it first keeps a repeat
                // load from duplicating rows.
                StandingsContent.ITEMS.clear();
                String standingsJson = null;
                try {
                    // If the body is null, the NPE is caught and standingsJson stays null.
                    standingsJson = response.body().string();
                    Logger.i(standingsJson);
                } catch (NullPointerException npe) {
                    Logger.e(npe, "Response body was null");
                }
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                try {
                    // Gson returns null for a null or empty string, so the persons access below
                    // throws and the outer catch logs it.
                    Standings standingsFromServer = gson.fromJson(standingsJson, Standings.class);
                    if (standingsFromServer.persons.size() > 0) {
                        for (Person p : standingsFromServer.persons) {
                            Logger.i("adding person %s", p.name);
                            // Names pass through Html.fromHtml, so markup and entities in them
                            // show as styled text.
                            StandingsContent.addItem(StandingsContent.createStandingsItem(p.rank, Html.fromHtml(p.name), p.country, p.points));
                        }


                        final View view = inflater.inflate(R.layout.fragment_standings_list, container, false);
                        // The list is built only when the layout's root is a RecyclerView.
                        if (view instanceof RecyclerView) {
                            final Context context = view.getContext();
                            final RecyclerView recyclerView = (RecyclerView) view;

                            // Layout manager, adapter and view-tree changes must run on the UI
                            // thread, not on this OkHttp thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // For example, mColumnCount 4 gives a grid of 4 spans, while 1
                                    // or 0 gives a list.
                                    if (mColumnCount <= 1) {
                                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                    } else {
                                        recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                                    }

                                    recyclerView.setAdapter(new MyStandingsRecyclerViewAdapter(StandingsContent.ITEMS));
                                    recyclerView.refreshDrawableState();

                                    // getView is the empty-state root from onCreateView. Its
                                    // children are replaced by the list. If the view is already
                                    // gone, nothing is added.
                                    ViewGroup fragViewGroup = (ViewGroup) getView();
                                    if (null != fragViewGroup) {
                                        fragViewGroup.removeAllViews();
                                        fragViewGroup.addView(view);
                                    }

                                }
                            });


                        }
                    }
                } catch (Exception e) {
                    // Catches both parse errors and the null result described above.
                    Logger.e(e, "Problem with standings JSON");
                }

                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });

        return emptyStandingsView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
