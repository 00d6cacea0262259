/*
 * Shows one list row per event that the saved configuration holds, labelled by the event's "name"
 * entry. Tapping a row stores that event's "id" as the current database through Tools, then starts
 * StartEventActivity.
 */
package it.taldabex.congresso.sie2015;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lists the events by name. The one picked becomes the current database, as a top menu "S" row
 * does, and its splash opens.
 */
public class ListEventsActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_events);

        // events is final so the click listener can read it later. names is filled in the same
        // order, so list position i is always events.get(i).
        final ArrayList<Hashtable<String, Object>> events = Configuration.getInstance(this).getInfoDatabase().getDatabases();
        ArrayList<String> names = new ArrayList<String>();
        for (Hashtable<String, Object> event : events)
        {
            // The cast assumes each event keeps its name as a String. A row with no "name" adds
            // null to the list.
            names.add((String) event.get("name"));
        }

        ListView eventsListView = (ListView) findViewById(R.id.events_list);
        eventsListView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_row, names));
        eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's id, not its shown name, selects the database. It is stored before the
                // splash starts, so the new screen finds the picked event.
                Tools.getInstance(ListEventsActivity.this).setCurrentDatabase((String) events.get(position).get("id"));
                startActivity(new Intent(ListEventsActivity.this, StartEventActivity.class));
            }
        });
    }
}
