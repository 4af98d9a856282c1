/*
 * Shows a vertical stack of a title bar above a SearchFilterView list. init() builds both, and
 * isTopArtist must be set before it because AddTitle reads it. In top-artist mode, three spinners
 * (time window, sub-window, genre) call refreshRankPage, which asks SongtreeApi for top artists
 * and passes apiListener as the callback. The listener shows the results, saves the week, month
 * and year from the first result, and writes a date label into the title. The spinner handlers and
 * the listener share weekNumber, monthNumber, yearNumber, indexWeek, genre and update.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.utils.Font;
import com.taltabex.studio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ResultsView extends LinearLayout {
    /**
     * Null until init() runs AddList; GetList returns it, so the listener needs init() to have run
     * first.
     */
    SearchFilterView theList = null;
    View title = null;
    /**
     * Read only in AddTitle, so a change after init() has no effect on the title bar already
     * built.
     */
    public boolean isTopArtist = false;

    /**
     * Period values from the latest TopArtists response; they stay -1 until a response carries a
     * number, and keep their last value when a response sends "null".
     */
    private int weekNumber= -1;
    private int yearNumber = -1;
    private int monthNumber = -1;
    /**
     * 0 = overall, 1 = week, 2 = month, set by the time-window spinner; it decides which date
     * label the listener writes.
     */
    private int indexWeek= 0;
    /**
     * Genre spinner position, later used as an index into Genre.values().
     */
    private int genre= 0;
    /**
     * Set true by the two time-window spinners and false by the genre spinner; getSecondLast reads
     * it to decide whether to step back one period.
     */
    private boolean update= false;

    SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSearchResponse(SongtreeApi.SearchAction what, String artist, String title, List<SearchResult> result) {
            TextView dateWeek = (TextView) ResultsView.this.title.findViewById(R.id.week);
            String finalDateWeek = null;
            // Only a non-empty TopArtists result updates the saved period; a null or empty result,
            // or any other action, shows the unavailable message in the week label and returns
            // before any date label is written.
            if(what== SongtreeApi.SearchAction.TopArtists && result!=null && !result.isEmpty()){
                String w = result.get(0).getWeek();
                // A field holding the literal "null" is skipped so the previous value survives;
                // any other non-numeric text makes parseInt throw NumberFormatException.
                if(!"null".equals(w)){
                    weekNumber= Integer.parseInt(w);
                }
                String y = result.get(0).getMonth();
                if(!"null".equals(y)){
                    monthNumber= Integer.parseInt(y);
                }
                String z = result.get(0).getYear();
                if(!"null".equals(z)){
                    yearNumber= Integer.parseInt(z);
                }
                GetList().ShowTheseResults(result);
            }else {
                GetList().ShowTheseResults(result);
                TextView sWeek = (TextView) ResultsView.this.title.findViewById(R.id.week);
                sWeek.setVisibility(View.VISIBLE);
                finalDateWeek = "Billboard data for this genre is currently unavailable..";
                sWeek.setText(finalDateWeek);
                return;
            }
            // With indexWeek 0 finalDateWeek stays null, so the label keeps its old text.
            if(indexWeek ==1){
                finalDateWeek = getDateFromWeek(weekNumber ,yearNumber);
            }
            if(indexWeek ==2){
                finalDateWeek = getDateFromMonth(monthNumber);
            }
            if(finalDateWeek != null){
                dateWeek.setText(finalDateWeek);
            }
        }
    };

    public ResultsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultsView(Context context) {
        super(context);
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 10 dp on a 480 dpi screen gives 10 * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public SearchFilterView GetList() { return theList; }

    private void AddList() {
        theList = new SearchFilterView(getContext());
        // Height 0 with weight 1 makes the list take all space left below the title bar.
        LinearLayout.LayoutParams p= new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        p.weight= 1.0f;
        theList.setLayoutParams(p);
        addView(theList);
    }

    /**
     * c is passed to setText(int), so it must be a string resource id; title must exist, so call
     * after init().
     */
    public void SetTitleIcon(int c) {
        TextView v= (TextView) title.findViewById(R.id.title_bar_icon);
        v.setText(c);
    }

    public void SetTitleText(String text) {
        ((TextView)title.findViewById(R.id.title_bar_text)).setText(text);
    }

    // Builds the week/month and year query suffix; while browsing it steps back one period
    private String getSecondLast(int date,int year,boolean week){
        // Rule: if update is false and the period is weeks, the week and year pass through
        // unchanged. Otherwise the value steps back one period, e.g. week 1 of 2020 gives
        // "&week=52&year=2019", week 10 gives "&week=9&year=2020", and month 1 of 2020 gives
        // "&month=12&year=2019".
        String str="";
        // The else-if below is reached only when update is true, because this branch already takes
        // the week case without update; month without update falls to the final else unchanged.
        if(!update && week){
            str+="&week=".concat(Integer.toString(date));
            str+="&year=".concat(Integer.toString(year));
        }else if(update || week){
            if(week){
                if(date==1){
                    year-=1;
                    // Under the en-GB week rules from GetLocale, 28 December always falls in the
                    // year's last week, so reading its week gives 52 or 53 as that year needs.
                    Calendar last = Calendar.getInstance(GetLocale());
                    // clear() drops the current time so only the year, month and day set next
                    // decide the week.
                    last.clear();
                    last.set(year, Calendar.DECEMBER, 28);
                    date=last.get(Calendar.WEEK_OF_YEAR);
                }else{
                    date-=1;
                }
                str+="&week=".concat(Integer.toString(date));
            }else{
                if(date==1){
                    date=12;
                    year-=1;
                }else{
                    date-=1;
                }
                str+="&month=".concat(Integer.toString(date));
            }
            str+="&year=".concat(Integer.toString(year));
        }else{
            str+="&month=".concat(Integer.toString(date));
            str+="&year=".concat(Integer.toString(year));
        }
        return str;
    }
    private void refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch val,String visual,int gen){
        // gen indexes the enum directly, so the genre spinner entries must follow the enum order;
        // a position past its end throws ArrayIndexOutOfBoundsException.
        SongtreeApi.SearchRequest.Genre e = SongtreeApi.SearchRequest.Genre.values()[gen];
        // visual is the suffix from getSecondLast, or null for the current period.
        SongtreeApi.SearchTopArtist(SongtreeApi.SearchAction.TopArtists, "", "", apiListener,val,visual,e);
    }

    /**
     * With only week and year set after clear(), the calendar resolves to the locale's first
     * weekday of that week, Monday for en-GB, so the label names that Monday's day and month; the
     * two trailing spaces are part of the label text.
     */
    public String getDateFromWeek(int date, int year) {
        String str=null;
        Locale locale = GetLocale();
        Calendar calendar = Calendar.getInstance(locale);
        calendar.clear();
        calendar.set(Calendar.WEEK_OF_YEAR, date);
        calendar.set(Calendar.YEAR, year);
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM",locale );
        String scq=sdf.format(calendar.getTime());
        str="Week of ".concat(scq);
        return str+"  ";
    }
    /**
     * date is 1-based while Calendar.MONTH is 0-based; for example 3 becomes MONTH 2 and formats
     * as "March  ".
     */
    public String getDateFromMonth(int date) {
        String str=null;
        Locale locale = GetLocale();
        Calendar calendar = Calendar.getInstance(locale);
        calendar.clear();
        calendar.set(Calendar.MONTH, date-1);
        SimpleDateFormat df=new SimpleDateFormat("MMMM",locale);
        str=df.format(calendar.getTime());
        return str+"  ";
    }
    Locale GetLocale() {
        // A fixed locale keeps month names in English and makes getSecondLast and getDateFromWeek
        // use the same week rules on every device.
        Locale defaultLocale = new Locale.Builder().setLanguage("en").setRegion("GB").build();
        return defaultLocale;
    }
    private void AddTitle() {
        if(isTopArtist){
            title = inflate(getContext(), R.layout.songtree_title_bar_top_artists, null);
            title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // The sub-window spinner and week label start hidden; the time-window handler shows
            // them for week or month.
            title.findViewById(R.id.title_bar_dismiss).setVisibility(View.GONE);

            title.findViewById(R.id.time_window_weeks).setVisibility(View.GONE);
            title.findViewById(R.id.week).setVisibility(View.GONE);

            addView(title);

            // These lookups search the inflated title, so they work only after addView(title) has
            // attached it.
            final Spinner spinnerTW = (Spinner) findViewById(R.id.time_window);

            final Spinner spinnerTWW = (Spinner) findViewById(R.id.time_window_weeks);

            final Spinner spinnerG = (Spinner) findViewById(R.id.genre);
            
            // Two adapters are built once and swapped into the sub-window spinner when the user
            // moves between week and month.
            final ArrayAdapter arrayTimeWindowWeek = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.time_windows_weeks));

            final ArrayAdapter arrayTimeWindowMonth = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.time_windows_months));

            spinnerTW.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                    SongtreeApi.SearchRequest.TimeWindowSearch val = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                    int pos=spinnerTW.getSelectedItemPosition();
                    update=true;

                    // Each case requests the current period with no suffix and sets indexWeek to
                    // match, so the listener knows which label to format.
                    switch (pos) {
                        case 0:
                            refreshRankPage(val,null,genre);
                            title.findViewById(R.id.time_window_weeks).setVisibility(View.GONE);
                            title.findViewById(R.id.week).setVisibility(View.GONE);
                            indexWeek=0;
                            break;
                        case 1:
                            val = SongtreeApi.SearchRequest.TimeWindowSearch.Week;
                            refreshRankPage(val,null,genre);
                            // The sub-window spinner goes back to its first entry and gets the
                            // week labels.
                            spinnerTWW.setSelection(0);
                            spinnerTWW.setAdapter(arrayTimeWindowWeek);
                            title.findViewById(R.id.time_window_weeks).setVisibility(View.VISIBLE);
                            title.findViewById(R.id.week).setVisibility(View.VISIBLE);
                            indexWeek = 1;
                            break;
                        case 2:
                            val = SongtreeApi.SearchRequest.TimeWindowSearch.Month;
                            refreshRankPage(val,null,genre);
                            spinnerTWW.setSelection(0);
                            spinnerTWW.setAdapter(arrayTimeWindowMonth);
                            title.findViewById(R.id.time_window_weeks).setVisibility(View.VISIBLE);
                            title.findViewById(R.id.week).setVisibility(View.VISIBLE);
                            indexWeek = 2;
                            break;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerTWW.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Setting update here makes getSecondLast always step back one period for the
                    // requests below.
                    update=true;
                    int pos=spinnerTWW.getSelectedItemPosition();
                            // Position 0 asks again for the current period; position 1 asks for
                            // the previous one, e.g. saved week 10 of 2020 gives
                            // "&week=9&year=2020"; other positions send nothing.
                            switch (pos) {
                                case 0: {
                                    SongtreeApi.SearchRequest.TimeWindowSearch val = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                                    if (spinnerTW.getSelectedItemPosition() == 0) {
                                        val = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                                    } else if (spinnerTW.getSelectedItemPosition() == 1) {
                                        val = SongtreeApi.SearchRequest.TimeWindowSearch.Week;
                                    } else if (spinnerTW.getSelectedItemPosition() == 2) {
                                        val = SongtreeApi.SearchRequest.TimeWindowSearch.Month;
                                    } else {
                                        // A time-window position outside 0 to 2 leaves this case
                                        // without sending a request.
                                        break;
                                    }
                                    refreshRankPage(val, null, genre);
                                    break;
                                }
                                // Under the overall window there is no previous period, so
                                // position 1 sends the same request as position 0.
                                case 1: { if (spinnerTW.getSelectedItemPosition() == 0) {
                                    SongtreeApi.SearchRequest.TimeWindowSearch val = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                                    refreshRankPage(val, null, genre);
                                }
                                else if (spinnerTW.getSelectedItemPosition() == 1) {
                                        SongtreeApi.SearchRequest.TimeWindowSearch val = SongtreeApi.SearchRequest.TimeWindowSearch.Week;
                                        String weekQuery = getSecondLast(weekNumber,yearNumber, true);
                                        refreshRankPage(val, weekQuery, genre);
                                } else if (spinnerTW.getSelectedItemPosition() == 2) {
                                        SongtreeApi.SearchRequest.TimeWindowSearch val = SongtreeApi.SearchRequest.TimeWindowSearch.Month;
                                        String str = getSecondLast(monthNumber,yearNumber,false);
                                    refreshRankPage(val, str, genre);
                                }
                                    break;
                                }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            spinnerG.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                    SongtreeApi.SearchRequest.TimeWindowSearch val = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                    // Stores the genre before any request, because refreshRankPage reads it to
                    // choose the genre sent.
                    genre=spinnerG.getSelectedItemPosition();
                    int pos = spinnerTW.getSelectedItemPosition();
                    int subPos=spinnerTWW.getSelectedItemPosition();
                    // Cleared here; both time-window handlers set it back to true.
                    update=false;

                    // Every case sends a new request for the new genre. Week and month also move
                    // the sub-window spinner back to its first entry; only overall hides the week
                    // label and resets indexWeek.
                    switch (pos) {
                        case 0:
                            refreshRankPage(val,null,genre);
                            title.findViewById(R.id.week).setVisibility(View.GONE);
                            indexWeek=0;
                            break;
                        case 1:
                            spinnerTWW.setSelection(0);
                            val = SongtreeApi.SearchRequest.TimeWindowSearch.Week;
                            refreshRankPage(val,null,genre);
                            break;
                        case 2:
                            spinnerTWW.setSelection(0);
                            val = SongtreeApi.SearchRequest.TimeWindowSearch.Month;
                            refreshRankPage(val,null,genre);
                            break;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } else {
            // Plain mode: a fixed 40-dip title bar with a Font Awesome users icon and no spinners,
            // so the top-artist request path is never used.
            title = inflate(getContext(), R.layout.songtree_title_bar, null);
            title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, RenderingUtils.DipToPix(40)));
            title.findViewById(R.id.title_bar_dismiss).setVisibility(View.GONE);
            TextView icon= ((TextView)title.findViewById(R.id.title_bar_icon));
            icon.setTypeface(Font.Awesome(getContext()));
            icon.setText(R.string.fa_users);
            addView(title);
        }
    }

    public void init() {
        // The title is added before the list so it sits on top in the vertical stack.
        setOrientation(VERTICAL);
        AddTitle();
        AddList();
    }
}
