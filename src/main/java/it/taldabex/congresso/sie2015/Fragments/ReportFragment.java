/*
 * Shows one report from the current event database: its hall, a computed time range, speakers,
 * title and speaker image, plus an agenda toggle and an optional star rating. newInstance packs
 * the id and both minute counts as strings, onCreate parses them, and onCreateView reads the
 * report through a DbEvent it opens and closes itself, then builds every view. The agenda button
 * adds or removes both a device calendar event and an agenda entry, and it saves the agenda after
 * each completed click. A rating is given once: it is stored in shared preferences and posted to a
 * ratings server, and when the view is next built the bar is read-only. The host activity must
 * implement FragmentsListener, which is held only between onAttach and onDetach.
 */
package it.taldabex.congresso.sie2015.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import it.taldabex.congresso.sie2015.Database.AgendaData;
import it.taldabex.congresso.sie2015.Database.DbEvent;
import it.taldabex.congresso.sie2015.Database.ReportData;
import it.taldabex.congresso.sie2015.InfoDatabase.Configuration;
import it.taldabex.congresso.sie2015.R;
import it.taldabex.congresso.sie2015.Tools;
import it.taldabex.congresso.sie2015.Utils.FragmentsListener;
import it.taldabex.congresso.sie2015.Utils.FragmentsListenerConstants;
import it.taldabex.congresso.sie2015.Utils.Wrench;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReportFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ReportFragment extends Fragment{

    /**
     * Bundle keys. All three values travel as strings and are turned into ints in onCreate.
     */
    private static final String ARG_REPORT_ID = "reportId";
    private static final String ARG_REPORT_TIME = "reportTime";
    private static final String ARG_REPORT_TIME_SUMMED = "reportTimeSummed";
    private String reportId;
    /**
     * Length of the report in minutes, added to the computed start to get the end.
     */
    private int reportTime;
    /**
     * Minutes after the session start at which this report begins.
     */
    private int reportTimeSummed;
    private FragmentsListener mListener;
    private DbEvent dbE;

    private RatingBar ratingBar;
    /**
     * Name of the private preferences file that holds one float rating per report.
     */
    public static final String SAVED_RATINGS = "SavedRatings";
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param reportId Id of the report.
     * @param reportTime Duration of the report in minutes.
     * @param reportTimeSummed How many minutes summed to the starting time of the session
     *
     * @return A new instance of fragment ReportFragment.
     */
    public static ReportFragment newInstance(String reportId, String reportTime, String reportTimeSummed) {

        Log.d("sessione instance", reportId);
        ReportFragment fragment = new ReportFragment();
        // The values go through the arguments bundle, so the fragment framework can rebuild the
        // fragment with the same data through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_REPORT_ID, reportId);
        args.putString(ARG_REPORT_TIME, reportTime);
        args.putString(ARG_REPORT_TIME_SUMMED, reportTimeSummed);
        fragment.setArguments(args);
        return fragment;
    }
    public ReportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reportId = getArguments().getString(ARG_REPORT_ID);
            // Both time arguments must be decimal integer strings. Anything else, including null,
            // makes parseInt throw and ends onCreate.
            reportTime = Integer.parseInt(getArguments().getString(ARG_REPORT_TIME));
            reportTimeSummed = Integer.parseInt(getArguments().getString(ARG_REPORT_TIME_SUMMED));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View layoutView = inflater.inflate(R.layout.fragment_report, container, false);

        final AgendaData agendaData;
        Tools tools = Tools.getInstance(getActivity());
        Configuration config = Configuration.getInstance(getActivity());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d("Sponsor db", config.getCurrentDatabaseName(tools.getCurrentDatabase(), 0));
        // The database name comes from Configuration for the current database index and is opened
        // in the default language. It is closed again at the end of onCreateView.
        dbE = new DbEvent(getActivity(), config.getCurrentDatabaseName(tools.getCurrentDatabase(), 0),
                tools.getDefaultLanguage());
        final ReportData report = dbE.getReport(reportId);

        TextView hallName = (TextView)layoutView.findViewById(R.id.hall_name);
        hallName.setText(report.getRelativeSession().getHall().toUpperCase());
        // The configured colour is six hex digits; prefixing "ff" makes it opaque ARGB. It is
        // parsed as a long because values above 0x7fffffff overflow Integer.parseInt, and the int
        // cast keeps the bit pattern.
        hallName.setTextColor((int)Long.parseLong("ff" + config.getInfoDatabase().getColors().get("font_2"),16)) ;
        String startRep="";
        String endRep = "";
        // A later report (ord above 1) with both offsets zero shows the whole session range.
        // Otherwise the range is computed, for example start "09:00", summed 30 and time 20 give
        // "09:30"-"09:50". For ord 1 with zero offsets this gives the session start twice.
        if(report.getOrd() > 1 && (reportTimeSummed == 0) && (reportTime == 0)){
            startRep = report.getRelativeSession().getStartTime();
            endRep = report.getRelativeSession().getEndTime();
        }else{
            // Only hours and minutes are parsed, so the calendar date is irrelevant here. If
            // parsing fails, both strings stay empty and the label shows just "-".
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            try {
                Date initDate = formatter.parse(report.getRelativeSession().getStartTime());
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(initDate);
                Log.d("Time 1", String.valueOf(reportTimeSummed));
                startCalendar.add(Calendar.MINUTE,reportTimeSummed);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.MINUTE,reportTime);
                Log.d("Time 2", String.valueOf(reportTime));
                startRep = formatter.format(startCalendar.getTime());
                endRep = formatter.format(endCalendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        TextView repTime = (TextView)layoutView.findViewById(R.id.time_rep);
        repTime.setText(startRep + "-" + endRep);

        TextView speaker_name = (TextView)layoutView.findViewById(R.id.speaker_name);
        speaker_name.setText(report.getSpeakerString());

        TextView report_title = (TextView)layoutView.findViewById(R.id.report_title);
        report_title.setText(report.getTitle());

        ImageView spkImage = (ImageView)layoutView.findViewById(R.id.speaker_image);
        // The first speaker's image is used, so the report needs at least one speaker in its list.
        // Null or empty URLs skip the download.
        String spkUrlImg = report.getSpeakers().get(0).getImage();
        if(spkUrlImg!=null && !spkUrlImg.equals("")){
            Wrench.downloadImageFromURL(spkUrlImg,spkImage);
        }

        // If the report is already in the agenda, the saved entry is copied, including its
        // calendar event id, which the remove branch needs. Otherwise a fresh entry is filled from
        // the report and the computed "start-end" time.
        agendaData = new AgendaData();
        if(tools.getAgenda().isInAgenda(report.getReportId(),tools.getCurrentDatabase())){
            AgendaData savedAgenda = tools.getAgenda().getFromAgenda(report.getReportId(),tools.getCurrentDatabase());
            agendaData.setReportId(savedAgenda.getReportId());
            agendaData.setSessionId(savedAgenda.getSessionId());
            agendaData.setTitle(savedAgenda.getTitle());
            agendaData.setName(savedAgenda.getName());
            Log.d("agenda date",report.getRelativeSession().getDay());
            agendaData.setDate(savedAgenda.getDate());
            agendaData.setTime(savedAgenda.getTime());
            agendaData.setHall(savedAgenda.getHall());
            agendaData.setCalEventID(savedAgenda.getCalEventID());
        }else{
            agendaData.setReportId(report.getReportId());
            agendaData.setSessionId(report.getRelativeSession().getSessionId());
            agendaData.setTitle(report.getTitle());
            agendaData.setName(report.getSpeakerString());
            Log.d("agenda date",report.getRelativeSession().getDay());
            agendaData.setDate(report.getRelativeSession().getDay());
            agendaData.setTime(startRep+"-"+endRep);
            agendaData.setHall(report.getRelativeSession().getHall());
        }

        final Button addAgendaBtn = (Button)layoutView.findViewById(R.id.add_to_agenda);
        // The heart icon starts unselected and switches to selected when the report is already in
        // the agenda for the current database.
        Drawable imgAge = getActivity().getResources().getDrawable(R.drawable.agenda_heart_btn_unsel_2x);
        if(tools.getAgenda().isInAgenda(agendaData.getReportId(), tools.getCurrentDatabase())){
            imgAge = getActivity().getResources().getDrawable(R.drawable.agenda_heart_btn_sel_2x);
        }
        // 40 is in scaled pixels, for example 80 px at a scaledDensity of 2.0. The same size is
        // reused whenever the icon is swapped in the click handler.
        final int agenda_size = (int)(40 * metrics.scaledDensity);
        imgAge.setBounds(0, 0, agenda_size, agenda_size);
        addAgendaBtn.setCompoundDrawables(imgAge, null, null, null);
        addAgendaBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tools tools = Tools.getInstance(getActivity());
                // Agenda membership is checked again at click time, so each click toggles based on
                // the current state, not the state when the view was built.
                if(tools.getAgenda().isInAgenda(agendaData.getReportId(), tools.getCurrentDatabase())){
                    ContentResolver cr = getActivity().getContentResolver();
                    ContentValues values = new ContentValues();
                    Log.d("Event id",String.valueOf(agendaData.getCalEventID()));
                    // Deletes the calendar row whose id was stored when the event was added. The
                    // number of deleted rows is only logged, and the agenda entry is removed
                    // either way.
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, agendaData.getCalEventID());
                    int rows = cr.delete(deleteUri, null, null);
                    Log.i("Delete row calendar", "Rows deleted: " + rows);
                    tools.getAgenda().removeFromAgenda(agendaData.getReportId(), tools.getCurrentDatabase());
                    Drawable imgAge = getActivity().getResources().getDrawable(R.drawable.agenda_heart_btn_unsel_2x);
                    imgAge.setBounds(0, 0, agenda_size, agenda_size);
                    ((Button) v).setCompoundDrawables(imgAge, null, null, null);
                } else{

                    ContentResolver cr = getActivity().getContentResolver();
                    TimeZone timeZone = TimeZone.getDefault();
                    Configuration config = Configuration.getInstance(getActivity());

                    ContentValues event = new ContentValues();

                    SimpleDateFormat formatCal = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    Date startDate = null;
                    Date endDate = null;
                    // The time must have the form "HH:mm-HH:mm". Splitting on "-" gives the start
                    // and end, each joined with the dd/MM/yyyy day for parsing.
                    String [] splitTime = agendaData.getTime().split("-");
                    Log.d("Split",splitTime[0]);
                    Log.d("Split",splitTime[1]);
                    try {
                        Log.d("Start date",agendaData.getDate() + " " +splitTime[0]);
                        startDate = formatCal.parse(agendaData.getDate() + " " +splitTime[0]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        Log.d("End date",agendaData.getDate() + " " +splitTime[1]);
                        endDate = formatCal.parse(agendaData.getDate() + " " +splitTime[1]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both parsed instants are converted to epoch milliseconds, as the calendar
                    // provider expects for DTSTART and DTEND.
                    Calendar beginTime = Calendar.getInstance();
                    beginTime.setTime(startDate);
                    Log.d("Cal begin",beginTime.getTime().toString());
                    long startMillis = beginTime.getTimeInMillis();
                    Calendar endTime = Calendar.getInstance();
                    endTime.setTime(endDate);
                    Log.d("Cal end",endTime.getTime().toString());
                    long endMillis = endTime.getTimeInMillis();

                    event.put(CalendarContract.Events.DTSTART, startMillis);
                    event.put(CalendarContract.Events.TITLE, agendaData.getTitle() + " - " + agendaData.getName());
                    // The times were parsed in the device's default zone, so the same zone id is
                    // given to the event.
                    event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                    event.put(CalendarContract.Events.CALENDAR_ID, 1);
                    // The location combines the hall with the "name" entry of the current event's
                    // database record.
                    event.put(CalendarContract.Events.EVENT_LOCATION, agendaData.getHall() + " - " + config.getInfoDatabase().getDataBaseEvent(tools.getCurrentDatabase()).get("name"));
                    event.put(CalendarContract.Events.DTEND, endMillis);

                    Uri events = cr.insert(CalendarContract.Events.CONTENT_URI, event);
                    // Without a calendar of id 1 no row is made, and the report stays out of the
                    // agenda.
                    if(events == null){
                        return;
                    }
                    // The last path segment of the inserted row's URI is its numeric event id.
                    // Storing it with the agenda entry lets a later click delete exactly this
                    // event.
                    long eventID = Long.parseLong(events.getLastPathSegment());
                    Log.d("Events ID",String.valueOf(eventID));
                    //Aggiungo l'evento alla struttura memorizzata
                    agendaData.setCalEventID(eventID);
                    tools.getAgenda().insertInAgenda(agendaData, tools.getCurrentDatabase());
                    Drawable imgAge = getActivity().getResources().getDrawable(R.drawable.agenda_heart_btn_sel_2x);
                    imgAge.setBounds(0, 0, agenda_size, agenda_size);
                    ((Button) v).setCompoundDrawables(imgAge, null, null, null);
                }
            // Runs after both the add and remove branches, but not after the early return when the
            // calendar insert fails.
            tools.getAgenda().save(getActivity());
            Log.d("agenda",tools.getAgenda().toPrint(tools.getCurrentDatabase()));
            }
        });

        // When ratings are switched off in the configuration, the bar is just hidden, as in the
        // else branch.
        if(config.isRatingOn()) {
            ratingBar = (RatingBar) layoutView.findViewById(R.id.ratingBar);
            //Se è superiore ad android 19
            final int sdkVersion = Build.VERSION.SDK_INT;
            Log.d("OS SDK", String.valueOf(sdkVersion));
            // On newer releases the progress drawable is treated as a three-layer LayerDrawable.
            // Layer 2 (filled stars) gets the opaque rating colour, layer 1 gets the same colour
            // with alpha 0x77, and layer 0 (background) is fixed grey.
            if (sdkVersion > Build.VERSION_CODES.KITKAT){
                Log.d("OS SDK", " > 19");
                LayerDrawable starsColor = (LayerDrawable) ratingBar.getProgressDrawable();
                Log.d("Layer", String.valueOf(starsColor.getNumberOfLayers()));
                starsColor.getDrawable(2).setColorFilter((int) Long.parseLong("ff" + config.getRatingStringColor(), 16), PorterDuff.Mode.SRC_ATOP);
                starsColor.getDrawable(1).setColorFilter((int) Long.parseLong("77" + config.getRatingStringColor(), 16), PorterDuff.Mode.SRC_ATOP);
                starsColor.getDrawable(0).setColorFilter((int) Long.parseLong("ffaaaaaa", 16), PorterDuff.Mode.SRC_ATOP);
            //altrimenti se è android 19 o inferiore
            }else if (sdkVersion <= Build.VERSION_CODES.KITKAT){
                Log.d("OS SDK", " <= 19");
                Drawable starsColor = ratingBar.getProgressDrawable();
                DrawableCompat.setTint(starsColor, (int) Long.parseLong("ff" + config.getRatingStringColor(), 16));
            }

            // The preferences are private to the app. Ratings are keyed per report as "rating-"
            // plus the report id.
            SharedPreferences savedRatings = getActivity().getSharedPreferences(SAVED_RATINGS, Context.MODE_PRIVATE);
            // -1 is the default meaning "not rated yet". Any stored rating is 0 or more, so the
            // test below tells the two apart.
            float ratingVal = savedRatings.getFloat("rating-" + reportId, -1);
            Log.d("Rating pre value", String.valueOf(ratingVal));

            // Rated reports show the stored value read-only. Returning true from onTouch consumes
            // the touch, and a localized message is shown instead.
            if (ratingVal >= 0) {
                Log.d("Rating scelta", "Maggiore = 0");
                ratingBar.setRating(ratingVal);
                ratingBar.setIsIndicator(true);
                ratingBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Configuration config = Configuration.getInstance(getActivity());
                        Toast toast = Toast.makeText(getActivity(), config.getLocalizedRatingStringMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }
                });
            } else {
                Log.d("Rating scelta", "Minore di 0");
                // Each change made while this view lives is saved and posted. The read-only mode
                // only applies when the view is next built.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        Configuration config = Configuration.getInstance(getActivity());

                        Log.d("Rating", String.valueOf(rating));

                        SharedPreferences savedRatings = getActivity().getSharedPreferences(SAVED_RATINGS, Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = savedRatings.edit();
                        // The key matches the one read above. commit() writes synchronously, so
                        // the rating is on disk before the request starts.
                        editor.putFloat("rating-" + reportId, rating);
                        editor.commit();

                        RequestParams params = new RequestParams();
                        // The form fields sent are the configured UUID and appcode, the report id,
                        // the rating as text and the fixed os "android".
                        params.put("id", config.getUUID());
                        params.put("appcode", config.getAppcode());
                        params.put("report_id", reportId);
                        params.put("rating", String.valueOf(rating));
                        params.put("os", "android");
                        Log.d("Params ratings", params.toString());

                        // A non-cancelable spinner blocks further input until one of the response
                        // callbacks dismisses it.
                        final ProgressDialog progDialog = new ProgressDialog(getActivity(),
                                R.style.VisioDialog);
                        progDialog.setCancelable(false);
                        progDialog.setIndeterminate(true);
                        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progDialog.show();

                        AsyncHttpClient client = new AsyncHttpClient();
                        String hostUrl = config.getRatingsUrl();
                        Log.d("Assets hosturl", hostUrl);
                        // Both success and failure only log and close the dialog, and the locally
                        // saved rating is kept whatever the outcome. onFinish also dismisses the
                        // dialog.
                        client.post(hostUrl, params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                Log.e("Successo", "Registrati i dati");
                                progDialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e("Errore", "Errore failure 1 ");
                                progDialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                                Log.e("Errore", "Errore failure 3");
                                progDialog.dismiss();
                            }

                            @Override
                            public void onFinish() {
                                progDialog.dismiss();
                            }
                        });

                    }
                });
            }
        }else{
            ratingBar = (RatingBar) layoutView.findViewById(R.id.ratingBar);
            ratingBar.setVisibility(View.GONE);
        }
        // The report and the values taken from it stay in use after the database is closed; the
        // click handlers only use agendaData and the fields.
        dbE.close();
        return  layoutView;
    }

    /**
     * Forwards an ATTI_ONLINE request with no payload to the host. mListener is null after
     * onDetach, so a call then would throw.
     */
    public void onGoingToAttiOnline() {
        mListener.onFragmentInteraction(FragmentsListenerConstants.ATTI_ONLINE,null);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FragmentsListener fails here with a
            // ClassCastException that names the activity.
            mListener = (FragmentsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep its detached activity alive.
        mListener = null;
    }

}
