/*
 * Tests the standings list on the main screen: the fragment fetches standings.json from the mock
 * server and either shows one row per person or keeps its empty view. screenRows reads the rows
 * back as text.
 */
package com.sytarex.readytorace;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static phone.Phone.await;
import static phone.Phone.screenRows;
import static phone.Phone.standingsView;

@RunWith(RobolectricTestRunner.class)
public class StandingsFragmentTest {

    @Rule public MockWebServer server = new MockWebServer();

    @Before public void pointAtServer() {
        System.setProperty("readytorace.server", "http://127.0.0.1:" + server.getPort());
    }

    @Test public void showsEachPersonsRankNameCountryAndPoints() throws Exception {
        // The bold markup in the name is expected to be gone on screen, leaving plain Ana Lopez.
        server.enqueue(new MockResponse().setBody("{\"standings\": ["
                + "{\"rank\": \"1\", \"name\": \"Ana <b>Lopez</b>\", \"country\": \"ESP\", \"points\": \"250\"},"
                + "{\"rank\": \"2\", \"name\": \"Ben Carter\", \"country\": \"USA\", \"points\": \"231\"}]}"));
        ViewGroup standings = standingsView(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The fragment's first child becomes a RecyclerView once the answer arrives.
        await(() -> standings.getChildAt(0) instanceof RecyclerView);

        assertEquals("/standings.json", server.takeRequest().getPath());
        // Each row reads rank, name, country and points, joined by bars.
        assertEquals(Arrays.asList("1 | Ana Lopez | ESP | 250", "2 | Ben Carter | USA | 231"), screenRows(standings));
    }

    @Test public void emptyListKeepsTheEmptyView() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"standings\": []}"));
        ViewGroup standings = standingsView(Robolectric.buildActivity(MainActivity.class).setup().get());
        // An empty list gives nothing to wait for, so the test waits for the request and then
        // sleeps a fixed half second.
        server.takeRequest();
        Thread.sleep(500);

        assertEquals(Collections.singletonList("No standings yet"), screenRows(standings));
    }
}
