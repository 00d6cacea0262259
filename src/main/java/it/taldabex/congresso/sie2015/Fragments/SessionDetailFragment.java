/*
 * Shows one session's details and its list of reports. The session id goes into the arguments
 * bundle in newInstance and is read back in onCreate. onCreateView then opens a DbEvent on the
 * configured database, fills the header text views from the SessionData and inflates one clickable
 * row per ReportData. Colors come from the configuration's color map as hex strings with an opaque
 * alpha prefix. After the first layout pass, a one-shot listener sizes the background image to
 * cover the info block and the list. Row clicks go through onSelectedItem to the host activity,
 * which onAttach requires to implement FragmentsListener.
 */
package it.taldabex.congresso.sie2015.Fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.taldabex.congresso.sie2015.Database.DbEvent;
import it.taldabex.congresso.sie2015.Database.ReportData;
import it.taldabex.congresso.sie2015.Database.SessionData;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.R;
import it.taldabex.congresso.sie2015.Tools;
import it.taldabex.congresso.sie2015.Utils.FragmentsListener;
import it.taldabex.congresso.sie2015.Utils.FragmentsListenerConstants;

import java.util.ArrayList;

public class SessionDetailFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; while it is null, clicks are
     * dropped.
     */
    private FragmentsListener mListener;

    private static final String ARG_SESSION_ID = "sessionId";
    private String session_id;
    private DbEvent dbE;
    private RelativeLayout session_info;
    private LinearLayout session_list;
    private ImageView backgroundImg;

    /**
     * Set to the measured list height when the global layout listener runs.
     */
    private int globalHeight = 0;


    /**
     * The id travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can always read it back.
     */
    public static SessionDetailFragment newInstance(String sessS) {
        Log.d("sessione instance", sessS);
        SessionDetailFragment fragment = new SessionDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SESSION_ID, sessS);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // session_id stays null when the fragment was not built through newInstance.
        if (getArguments() != null) {
            session_id = getArguments().getString(ARG_SESSION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_session_detail, container, false);

        Tools t = Tools.getInstance(getActivity());
        Configuration c = Configuration.getInstance(getActivity());
        Log.d("Sponsor db", c.getCurrentDatabaseName(t.getCurrentDatabase(), 0));
        // A new DbEvent is created on each view creation, bound to the current database name
        // (lookup index 0) and the default language.
        dbE = new DbEvent(getActivity(), c.getCurrentDatabaseName(t.getCurrentDatabase(), 0), t.getDefaultLanguage());

        //load the session based on its id
        SessionData tmpSes = dbE.getSession(session_id);
        Log.d("sessione", session_id);
        Log.d("sessione",tmpSes.toString());
        TextView hallTit = (TextView) layoutView.findViewById(R.id.session_title);
        hallTit.setText(tmpSes.getHall());
        // Prefixing "ff" turns the stored hex RGB into opaque ARGB. For "1a2b3c" the result is
        // "ff1a2b3c" = 4279905084, which exceeds Integer.MAX_VALUE, so it is parsed as a long. The
        // int cast keeps the low 32 bits, giving -15062212, the form Android expects for a color.
        hallTit.setTextColor((int) Long.parseLong("ff"+ c.getInfoDatabase().getColors().get("topmenu_bg_color_1"), 16));

        TextView sesDay = (TextView) layoutView.findViewById(R.id.day_ses);
        sesDay.setText(tmpSes.getDay());
        sesDay.setTextColor((int) Long.parseLong("ff"+ c.getInfoDatabase().getColors().get("event_date_text"), 16));

        TextView sesTitTag = (TextView) layoutView.findViewById(R.id.sess_tit_tag_ses);
        sesTitTag.setText(getString(R.string.session_detail_session_label));

        TextView sesTit = (TextView) layoutView.findViewById(R.id.sess_tit_ses);
        sesTit.setText(tmpSes.getTitle());

        TextView sesModTag = (TextView) layoutView.findViewById(R.id.moder_tag_ses);
        sesModTag.setText(getString(R.string.session_detail_chairmen_label));

        TextView sesModTit = (TextView) layoutView.findViewById(R.id.moder_ses);
        sesModTit.setText(tmpSes.getModeratorsString());

        Log.d("SessionID", session_id);
        // The id must be numeric here because it is parsed to int for getReports; a non-numeric id
        // throws NumberFormatException.
        final ArrayList<ReportData> reports = dbE.getReports(Integer.parseInt(session_id));
        backgroundImg = (ImageView) layoutView.findViewById(R.id.background_image_view);
        session_info = (RelativeLayout) layoutView.findViewById(R.id.session_info);
        session_list = (LinearLayout) layoutView.findViewById(R.id.list_reports);



        for (ReportData repD : reports) {
            Log.d("RepoData", repD.toString());
            // With a null parent, the row's XML root layout params are not applied; addView below
            // gives it the LinearLayout's defaults.
            View rowView = inflater.inflate(R.layout.report_list_item, null);
            // Set the text for textView
            TextView rowTitle = ((TextView) rowView.findViewById(R.id.title));
            rowTitle.setTextColor((int) Long.parseLong("ff"+ c.getInfoDatabase().getColors().get("bg_color_1"), 16));
            rowTitle.setText(repD.getSpeakerString());
            TextView rowSubtitle = ((TextView) rowView.findViewById(R.id.subtitle));
            rowSubtitle.setText(repD.getTitle());

            // Add the views to the layout
            rowView.setTag(repD);
            // The ReportData is stored as the row's tag, so the listener can tell which report was
            // clicked from the view alone.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportData item = (ReportData) v.getTag();
                    Log.i("Sel item", "title: " + item.getTitle());
                    onSelectedItem(item);
                }
            });
            session_list.addView(rowView);
        }


        // No layout has happened yet, so these heights read 0; the real values are only available
        // inside the global layout listener below.
        Log.d("Lista", String.valueOf(layoutView.getHeight()));
        Log.d("Lista", String.valueOf(session_list.getHeight()));

        TextView num_of_reports = (TextView) layoutView.findViewById(R.id.num_of_reports);
        num_of_reports.setBackgroundColor((int) Long.parseLong("ff"+ c.getInfoDatabase().getColors().get("bg_light_gray"), 16));
        num_of_reports.setTextColor((int) Long.parseLong("ff"+ c.getInfoDatabase().getColors().get("text_menu_1"), 16));
        // The count comes from the list size, so 3 reports show "3 " followed by the localized
        // label.
        num_of_reports.setText(reports.size()+" "+getString(R.string.label_num_of_reports));


        ViewTreeObserver vto = session_list.getViewTreeObserver();
        // The listener runs once the views have been measured and laid out, so the list and info
        // heights are real by then.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // ... ensure you call it only once
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int height = session_list.getHeight();
                    int infoHeight = session_info.getHeight();
                    globalHeight = height;
                    // Image height is list height plus info height plus 70 scaled pixels. With a
                    // 600px list, a 200px info block and scaledDensity 2.0, that gives 600 + 200 +
                    // 140 = 940px; the cast truncates any fraction of the margin.
                    RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height+infoHeight+(int)(70.0F * metrics.scaledDensity));
                    backgroundImg.setLayoutParams(parms);

                    Log.d("Lista 3", String.valueOf(session_list.getHeight()) +" "+String.valueOf(session_info.getHeight()));
                    // Removing the listener makes the resize happen once. Otherwise it would fire
                    // on every layout pass, including the one triggered by setLayoutParams. The
                    // removeOnGlobalLayoutListener name exists only from API 16, so older devices
                    // use the earlier name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        session_list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else {
                        session_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                }
            });

        return layoutView;
    }


    /**
     * Sends the report to the host under the REPORT_DETAIL key; it does nothing when detached.
     */
    public void onSelectedItem(ReportData exD) {
        if (mListener != null) {
            mListener.onFragmentInteraction(FragmentsListenerConstants.REPORT_DETAIL, exD);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a readable message when the host does not implement
            // FragmentsListener.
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


}
