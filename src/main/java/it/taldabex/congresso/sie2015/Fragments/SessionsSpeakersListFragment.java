/*
 * Lists a set of sessions, given by id, in time order and reports a tap to the host activity.
 * newInstance stores the id list in the arguments, and onCreate reads it back. onCreateView loads
 * each SessionData from a DbEvent, sorts the list by getTimeCompare and hands it to the inner
 * SessionsListAdapter. The adapter reuses rows through ViewHolder tags and takes item ids from a
 * map of each session to its position at construction. Taps go through onSelectedItem with the
 * SESSION_DETAIL key to the FragmentsListener that onAttach requires the host to implement.
 */
package it.taldabex.congresso.sie2015.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.taldabex.congresso.sie2015.Database.DbEvent;
import it.taldabex.congresso.sie2015.Database.SessionData;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.R;
import it.taldabex.congresso.sie2015.Tools;
import it.taldabex.congresso.sie2015.Utils.FragmentsListener;
import it.taldabex.congresso.sie2015.Utils.FragmentsListenerConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SessionsSpeakersListFragment extends Fragment {

    private FragmentsListener mListener;

    private ArrayList<String> sessions;
    private DbEvent dbE;

    private static final String ARG_SESSIONS = "sessions";




    /**
     * The list is stored with putStringArrayList, so each element should be a String id that
     * getSession accepts.
     */
    public static SessionsSpeakersListFragment newInstance(ArrayList sessS) {
        SessionsSpeakersListFragment fragment = new SessionsSpeakersListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_SESSIONS, sessS);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // sessions stays null without arguments, while onCreateView loops over it and needs it
            // set.
            sessions = getArguments().getStringArrayList(ARG_SESSIONS);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_sessions_speakers_list, container, false);

        Tools t = Tools.getInstance(getActivity());
        Configuration c = Configuration.getInstance(getActivity());
        Log.d("Sponsor db", c.getCurrentDatabaseName(t.getCurrentDatabase(), 0));
        // The database is opened the same way as in the detail view: the current database name at
        // lookup index 0 and the default language.
        dbE = new DbEvent(getActivity(), c.getCurrentDatabaseName(t.getCurrentDatabase(), 0), t.getDefaultLanguage());

        ArrayList<SessionData> sessionsAll = new ArrayList<SessionData>();
        SessionData tmpSes;
        // There is one lookup per id, so a duplicated id yields a duplicated entry in the list.
        for (String sesId : sessions) {
            tmpSes = dbE.getSession(sesId);
            sessionsAll.add(tmpSes);
        }

        //ordina le sessioni
        Collections.sort(sessionsAll, new Comparator<SessionData>() {
            @Override
            public int compare(SessionData ses1, SessionData ses2) {
                // Returns 1 when ses1 is later, -1 when earlier and 0 when equal, so the order is
                // ascending; a 09:00 session comes before one at 11:30. Collections.sort is
                // stable, so sessions with equal times keep their order from the id list.
                return ses1.getTimeCompare().after(ses2.getTimeCompare()) ? 1:ses1.getTimeCompare().before(ses2.getTimeCompare()) ? -1:0;
            }
        });

        final SessionsSpeakersListFragment.SessionsListAdapter topAdapter = new SessionsSpeakersListFragment.SessionsListAdapter(getActivity(), R.layout.session_list_item, sessionsAll);

        ListView topmenuListView = (ListView) layoutView.findViewById(R.id.list_sessions);
        topmenuListView.setAdapter(topAdapter);
        topmenuListView.invalidateViews();
        topmenuListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem, so the cast yields the
                // SessionData shown in that row.
                SessionData item = (SessionData) parent.getItemAtPosition(position);
                Log.i("Sel item", "title: " + item.getTitle());
                onSelectedItem(item);
            }
        });

        return layoutView;
    }

    public void onSelectedItem(SessionData exD) {
        if (mListener != null) {
            mListener.onFragmentInteraction(FragmentsListenerConstants.SESSION_DETAIL, exD);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Caches a row's text views as the row's tag, so a recycled row skips the findViewById calls.
     */
    class ViewHolder {
        public TextView hallTitle;
        public TextView day;
        public TextView sessTitTag;
        public TextView sessTit;
        public TextView moder;
        public TextView moderTag;
    }

    public class SessionsListAdapter extends ArrayAdapter<SessionData> {
        private final Context context;
        private LayoutInflater mInflater;
        /**
         * Maps each session to its index in the list passed to the constructor. Lookups use
         * SessionData's equals and hashCode, so two equal sessions share one key and the later
         * index wins.
         */
        HashMap<SessionData, Integer> mIdMap = new HashMap<SessionData, Integer>();

        public SessionsListAdapter(Context context, int textViewResourceId, List<SessionData> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < objects.size(); i++) {
                mIdMap.put(objects.get(i), i);
            }
        }

        /**
         * Rebuilds only the id map; the adapter's own list of items is left unchanged.
         */
        public void clearInsertAll(List<SessionData> objects) {
            mIdMap.clear();
                for (int i = 0; i < objects.size(); i++) {
                    Log.i("Clear", "clearInsert: " + objects.get(i).toString());
                    mIdMap.put(objects.get(i), i);
                }
        }

        public void clearAll() {
            mIdMap.clear();
        }

        @Override
        public long getItemId(int position) {
            Log.i("item", "pos: " + position);
            SessionData item = getItem(position);
            Log.i("item", "item: " + item);
            Log.i("item", "mIdMap: " + mIdMap);
            // Stays -1 when the item has no map entry: get returns null, unboxing it to long
            // throws NullPointerException, and the catch keeps the default.
            long h = -1;
            try {
                h = mIdMap.get(item);
            } catch (NullPointerException e) {
                Log.i("item", "elemento null");
            }
            return h;
        }

        @Override
        public boolean hasStableIds() {
            // The ids come from the map rather than from the current position, and the list
            // reports them as stable on that basis.
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.i("item", "inview:");

            View rowView = convertView;
            SessionsSpeakersListFragment.ViewHolder viewHolder = null;

            // Inflates and builds a holder only when no recycled view is given; otherwise the
            // holder is taken from the reused row's tag.
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.session_list_item, parent,false);
                viewHolder = new SessionsSpeakersListFragment.ViewHolder();
                viewHolder.hallTitle = (TextView) rowView.findViewById(R.id.hall_title);
                viewHolder.day = (TextView) rowView.findViewById(R.id.day);
                viewHolder.sessTitTag = (TextView) rowView.findViewById(R.id.sess_tit_tag);
                viewHolder.sessTit = (TextView) rowView.findViewById(R.id.sess_tit);
                viewHolder.moderTag = (TextView) rowView.findViewById(R.id.moder_tag);
                viewHolder.moder = (TextView) rowView.findViewById(R.id.moder);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (SessionsSpeakersListFragment.ViewHolder) rowView.getTag();
            }

            Log.i("item", "in get view: " + viewHolder);

            SessionData sessD = getItem(position);
            viewHolder.hallTitle.setText(sessD.getHall());
            viewHolder.day.setText(sessD.getDay());
            // Every field, labels included, is set on each bind, so a recycled row never shows
            // values from its previous session.
            viewHolder.sessTitTag.setText(getString(R.string.session_detail_session_label));
            viewHolder.sessTit.setText(sessD.getTitle());
            viewHolder.moderTag.setText(getString(R.string.session_detail_chairmen_label));
            viewHolder.moder.setText(sessD.getModeratorsString());

            return rowView;
        }


    }



}
