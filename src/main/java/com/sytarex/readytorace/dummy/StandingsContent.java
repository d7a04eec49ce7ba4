package com.sytarex.readytorace.dummy;

import android.text.Spanned;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the standings entries shown in the user interface.
 */
public class StandingsContent {

    /**
     * An array of standings items.
     */
    public static final List<StandingsItem> ITEMS = new ArrayList<StandingsItem>();

    /**
     * A map of standings items, by rank.
     */
    public static final Map<String, StandingsItem> ITEM_MAP = new HashMap<String, StandingsItem>();

    private static final int COUNT = 25;

    public static void addItem(StandingsItem item) {
        ITEMS.add(item);
        // ITEM_MAP is keyed by rank, so a later item with the same rank replaces the earlier one
        // in the map, while both stay in ITEMS.
        ITEM_MAP.put(item.rank, item);
    }

    public static StandingsItem createStandingsItem(String rank, Spanned name, String country, String points) {
        return new StandingsItem(rank, name, country, points);
    }

    /**
     * An item representing one standings entry.
     */
    public static class StandingsItem {
        public final String rank;
        public final Spanned name;
        public final String country;
        public final String points;

        public StandingsItem(String rank, Spanned name, String country, String points) {
            this.rank = rank;
            this.name = name;
            this.country = country;
            this.points = points;
        }

        @Override
        public String toString() {
            // Only the rank is returned, so any list that displays items through toString shows
            // the rank alone.
            return rank;
        }
    }
}
