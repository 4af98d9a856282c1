/*
 * Support helpers: a beta expiry check that can show a closing dialog, a feedback form that posts
 * device, app, audio and song-file details with the user's text, and a fire-and-forget audio
 * statistics post. ReportIssue (or ReportUsbIssue) fills a parameter map and passes it to
 * ShowFeedbackBox. There, the spinner and text watchers call CheckEnable to gate the send button.
 * The send button adds the user's fields to the same map and hands it to DoSendReport. Both
 * network calls go through the shared Volley request queue and ServerUrl, so one system property
 * redirects them both.
 */
package com.taltabex.studio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltabex.PostRequest;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.SongtreeApi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

public class BetaUtils
{
    // The address of the report and statistics service can be set in this system property (a test
    // points it at this machine).
    public static final String SERVER_PROPERTY = "report.server";

    /**
     * The page is appended directly to the base, so callers pass paths that start with a slash, as
     * both endpoints here do.
     */
    static String ServerUrl(String page)
    {
        return System.getProperty(SERVER_PROPERTY, "https://app.example") + page;
    }

    /**
     * Compares the current local time with a fixed expiry set through Time.set(second, minute,
     * hour, monthDay, month, year), where month counts from zero.
     */
    public static boolean IsBetaExpired()
    {
        Time expirationTime=new Time();
        expirationTime.set(0,0,0,20,4,2014); // Set expiration date
        Time now = new Time();
        now.setToNow(); // get current time
        return now.after(expirationTime); // check if current time is after expiration time
    }

    /**
     * Null or empty input is rejected before the whole string is matched against the platform
     * email pattern.
     */
    static boolean ValidateEmail(String mail)
    {
        return !TextUtils.isEmpty(mail) && android.util.Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * Returns the first device account whose name is an email address. It returns an empty string,
     * never null, when there is no such account or when reading accounts throws SecurityException.
     */
    static String GetUserEmail(Context context)
    {
        String possibleEmail = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        try
        {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for(Account account: accounts)
            {
                if (emailPattern.matcher(account.name).matches())
                {
                    possibleEmail = account.name;
                    break;
                }
            }
        }
        catch(SecurityException e)
        {
            possibleEmail="";
        }

        return possibleEmail;
    }

    /**
     * Returns false with no UI while the beta is valid. Otherwise it shows a one-button dialog and
     * returns true, and its listener then finishes the activity.
     */
    public static boolean IsBetaExpiredWithDialog(Activity activity)
    {
        if (!IsBetaExpired())
            return false;
        // beta expired, show notification
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(activity);
        normalDialog.setMessage(R.string.beta_expired_message);
        AlertDialog dialog=normalDialog.setNeutralButton(R.string.close,new ExpiredDialogListener(activity)).create();
        dialog.show();

        return true;
    }

    public static void ReportUsbIssue(Activity activity,String usb_type,String text)
    {
        ReportIssue(activity,"[USB]"+usb_type,text,false);
    }

    /**
     * Builds the report map from package, version, subscription level and device build fields,
     * then adds audio and song-file details only if the native library loaded. It opens the
     * feedback form instead of sending anything directly.
     */
    public static void ReportIssue(Activity activity,String title,String addinfo,boolean onlyComments)
    {
        Map<String, String> postParams=new HashMap<>();
        int sdk_version=Build.VERSION.SDK_INT;
        String android_version=Build.VERSION.RELEASE;
        String app_version_name;
        int app_version_code;
        postParams.put("packagename",activity.getApplication().getPackageName());
        try
        {
            app_version_name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            app_version_code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_version_name=new String("Unknown");
            app_version_code=0;
        }
        // -1 marks an activity that is not an nTrackBaseActivity. Otherwise the level is the
        // highest of 2 or 1 whose HasLevel check passes, else 0.
        int subscriptionLevel=-1;
        if (activity instanceof nTrackBaseActivity)
        {
            nTrackBaseActivity parent=(nTrackBaseActivity)activity;
            if (parent.HasLevel(2,false,""))
                subscriptionLevel=2;
            else
                if (parent.HasLevel(1,false,""))
                    subscriptionLevel=1;
            else
                subscriptionLevel=0;
        }

        postParams.put("additional_info",addinfo);
        postParams.put("app_version",app_version_name);
        postParams.put("app_version_code",Integer.toString(app_version_code));
        postParams.put("subscription_level",Integer.toString(subscriptionLevel));
        postParams.put("android_version",android_version);
        postParams.put("api_level",Integer.toString(sdk_version));
        postParams.put("cpu_abi",android.os.Build.CPU_ABI);
        postParams.put("additional_abi",android.os.Build.CPU_ABI2);
        postParams.put("device_brand",android.os.Build.BRAND);
        postParams.put("device",android.os.Build.DEVICE);
        postParams.put("hardware",android.os.Build.HARDWARE);
        postParams.put("manufacturer",android.os.Build.MANUFACTURER);
        postParams.put("model",android.os.Build.MODEL);
        postParams.put("product",android.os.Build.PRODUCT);
        postParams.put("onlycomments",onlyComments?"yes":"no");

        // These values come from the audio and latency classes, so they are skipped when library
        // loading has failed.
        if (!DiapasonApp.libraryLoadingError)
        {
            postParams.put("latency", Integer.toString(LatencyCompensation.Get()));
            postParams.put("dirty", LatencyCompensation.IsDirty() ? "1" : "0");
            postParams.put("usb_connected", AudioDevice.IsUsbDevicePresent() ? "1" : "0");
            postParams.put("usb_dump", AudioDevice.DumpUsbDeviceInfo());

            ArrayList<String> songfiles;

            songfiles=new ArrayList<>();
            // Song paths are sent as file URIs, and only for files that exist.
            File f=new File(Song.GetAbsolutePathAndFilename());
            if (f.exists())
            {
                Uri file=Uri.fromFile(f);
                postParams.put("song_file",file.toString());
            }
            File f_temp=new File(Song.GetTempSongFullPath());
            if (f_temp.exists())
            {
                Uri file_temp=Uri.fromFile(f_temp);
                postParams.put("song_file_temp",file_temp.toString());
            }
        }

        String userMail=GetUserEmail(activity);
        if (userMail==null || userMail.isEmpty())
            postParams.put("email","do_not_reply@mail.example");
        postParams.put("email",GetUserEmail(activity));

        // The form later adds user_text, report_kind, report_kind_desc and token to this same map
        // before sending.
        ShowFeedbackBox(activity,postParams);
    }

    public static class ExpiredDialogListener implements DialogInterface.OnClickListener
    {
        public ExpiredDialogListener(Activity coinst){
            theActivity=coinst;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // -1 is the value of DialogInterface.BUTTON_POSITIVE; for that button the beta page is
            // opened in a viewer first.
            if (which==-1)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(
                        Uri.parse("http://app.example/android-multitrack-studio-beta.php"));
                theActivity.startActivity(intent);
            }
            // Any button closes the dialog and finishes the activity, then drops the activity
            // reference.
            dialog.dismiss();
            theActivity.finish();
            theActivity=null;
        }
        public Activity theActivity;
    }

    /**
     * Posts the current audio setup, fast-path flags and device info with the caller's category,
     * action and measured value. The response is ignored and errors are only logged. category and
     * action must be non-null because Hashtable rejects null values.
     */
    public static void sendStats(Context context,String category,String action,int measured)
    {
        int sfreq=AudioDevice.GetSampleRate(true);
        int framesxbuf=AudioDevice.GetFramesPerBuffer(true);
        int numbuf=AudioDevice.GetNumberOfBuffers(true);
        Hashtable<String,String> data=new Hashtable<>();
        data.put("sfreq",Integer.toString(sfreq));
        data.put("framesxbuf",Integer.toString(framesxbuf));
        data.put("numbuf",Integer.toString(numbuf));
        data.put("sdkint",Integer.toString(Build.VERSION.SDK_INT));
        data.put("vercode",Integer.toString(AnalyticsTracker.getVersion()));
        data.put("brand",Build.BRAND);
        data.put("model",Build.MODEL);
        data.put("cpuabi",Build.CPU_ABI);
        data.put("usbused",AudioDevice.IsUsbDeviceActive()?"1":"0");
        data.put("fastpath",AudioDevice.IsFastPathAvailable()?"1":"0");
        data.put("fastpathpro",AudioDevice.IsFastPathAvailablePro()?"1":"0");
        data.put("fastpathon",AudioDevice.IsFastPathEnabled(true)?"1":"0");
        data.put("act",action);
        data.put("cat",category);
        data.put("measured",Integer.toString(measured));
        // The table is copied into a final map so the anonymous request's getParams can return it.
        final Map<String, String> postParams=new HashMap<>(data);
        PostRequest.getRequestQueue(context).add(new StringRequest(Request.Method.POST, ServerUrl("/api/mobstats.php"),
                new Response.Listener<String>() {@Override public void onResponse(String response) {}}, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {Log.d("Stats error", error.toString());}}) {@Override protected Map<String,String> getParams(){return postParams;}});
    }

    /**
     * With the four-entry list built in ShowFeedbackBox, only the last entry (index 3) needs a
     * reply.
     */
    static boolean NeedReply(View v)
    {
        Spinner spinnerKind=(Spinner) v.findViewById(R.id.spinner);
        int spinnerSelection=spinnerKind.getSelectedItemPosition();
        return spinnerSelection>=3;
    }

    /**
     * Sending is disabled while spinner entry 0 is selected. A stricter rule applies only when the
     * map has no usable email, the form is not comments-only, there is no user token and the
     * chosen kind needs a reply. Then the text must be longer than 10 characters and the typed
     * email must be valid. For example, kind 3 with 9 characters of text and no token keeps the
     * button disabled even with a valid email.
     */
    static void CheckEnable(View v, AlertDialog alertDialogAndroid, Map<String,String> postParams)
    {
        Spinner spinnerKind=(Spinner) v.findViewById(R.id.spinner);
        int spinnerSelection=spinnerKind.getSelectedItemPosition();
        boolean enNextButton=true;
        if (spinnerSelection==0)
            enNextButton=false;
        EditText userText=(EditText) v.findViewById(R.id.editText);
        String text=userText.getText().toString();
        boolean textLengthOK=false;
        if (text.length()>10)
            textLengthOK=true;

        if (SongtreeApi.HaveUserToken())
            textLengthOK=true;

        if ((!postParams.containsKey("email") || postParams.get("email").isEmpty()) && postParams.get("onlycomments")!="yes")
        {
            if (!SongtreeApi.HaveUserToken() && NeedReply(v))
            {
                boolean emailOK = enNextButton && textLengthOK && ValidateEmail(((EditText) v.findViewById(R.id.editEmail)).getText().toString());
                enNextButton = emailOK;
            }
        }
        // Should editEmail be hidden?
        v.findViewById(R.id.editEmail).setVisibility(SongtreeApi.HaveUserToken() ? View.GONE:View.VISIBLE);
        Button nextButton=alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns null until the dialog has been shown, hence the check.
        if (nextButton!=null)
            nextButton.setEnabled(enNextButton);
    }

    /**
     * On success the response is logged and a toast is posted to the main looper; on failure the
     * error is only logged and the user sees nothing.
     */
    static void DoSendReport(Context context,Map<String,String> postParams)
    {
        PostRequest.getRequestQueue(context).add(new StringRequest(Request.Method.POST, ServerUrl("/api/app_report_issue.php"),
                new Response.Listener<String>() {@Override public void onResponse(String response) {Log.d("Report issue response",response);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {@Override public void run() {QuickAlert.Toast("The message has been sent to our developers");}});
                }}, new Response.ErrorListener() {@Override public void onErrorResponse(VolleyError error) {Log.d("Report issue error", error.toString());}}) {
                    @Override protected Map<String,String> getParams(){return postParams;}});
    }

    static void ShowFeedbackBox(Context context,Map<String, String> postParams)
    {
        LayoutInflater factory = LayoutInflater.from(context);
        final View userInputDialogView = factory.inflate(R.layout.user_feedback_form, null);
        AlertDialog.Builder userInputDialogBuilder = new AlertDialog.Builder(context);
        userInputDialogBuilder.setView(userInputDialogView);
        // Get the EditText
        final EditText userInputDialogEditText = (EditText) userInputDialogView.findViewById(R.id.editText);
        // The email comes from the map unless it is missing or empty, then from the field, then
        // from the fallback address. The kind is sent as both the spinner index and its label,
        // together with the user token.
        userInputDialogBuilder.setCancelable(false).setPositiveButton(nString.get(408),
            new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id)
                {
                    // Get user feedback
                    EditText editEmail=((EditText) userInputDialogView.findViewById(R.id.editEmail));
                    String emailFromUser=editEmail.getText().toString();
                    if (!postParams.containsKey("email") || postParams.get("email").isEmpty())
                        postParams.put("email",emailFromUser);
                    if (postParams.get("email")==null || postParams.get("email").isEmpty())
                        postParams.put("email","do_not_reply@mail.example");
                    postParams.put("user_text",userInputDialogEditText.getText().toString());
                    postParams.put("report_kind",Integer.toString(((Spinner) userInputDialogView.findViewById(R.id.spinner)).getSelectedItemPosition()));
                    postParams.put("report_kind_desc",((Spinner) userInputDialogView.findViewById(R.id.spinner)).getSelectedItem().toString());
                    postParams.put("token",SongtreeApi.GetUserToken());
                    DoSendReport(context,postParams);
                }
        }).setNegativeButton(nString.get(304),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

        Spinner spinner=(Spinner) userInputDialogView.findViewById(R.id.spinner);
        final AlertDialog alertDialogAndroid = userInputDialogBuilder.create();
        spinner.setPrompt(context.getResources().getString(R.string.select_why_contact));
        // Entry 0 keeps sending disabled in CheckEnable, and entry 3 is the only one NeedReply
        // treats as needing a reply.
        String[] banks = {nString.get(2100), nString.get(2101)+" ("+nString.get(2104)+")", nString.get(2102)+" ("+nString.get(2104)+")",nString.get(2103)+" ("+nString.get(2105)+")"};

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, banks);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // Each spinner change and each edit of either text field re-runs CheckEnable, so the send
        // button tracks the current input.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CheckEnable(userInputDialogView,alertDialogAndroid,postParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ((EditText) userInputDialogView.findViewById(R.id.editText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CheckEnable(userInputDialogView,alertDialogAndroid,postParams);
            }
        });
        ((EditText) userInputDialogView.findViewById(R.id.editEmail)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CheckEnable(userInputDialogView,alertDialogAndroid,postParams);
            }
        });
        EditText userText=((EditText) userInputDialogView.findViewById(R.id.editText));
        boolean onlyComments=postParams.get("onlycomments")=="yes";
        // Comments-only mode hides the kind picker and selects entry 1, so CheckEnable's entry-0
        // rule does not block sending.
        if (onlyComments)
        {
            userInputDialogView.findViewById(R.id.spinner).setVisibility(View.GONE);
            userInputDialogView.findViewById(R.id.textViewInfo).setVisibility(View.GONE);
            if (userText!=null)
                userText.setHint(nString.get(65299));
            ((Spinner)userInputDialogView.findViewById(R.id.spinner)).setSelection(1);
        }
        else
        {
            nString.Text(userInputDialogView,R.id.textViewInfo,2099);
            userText.setHint(nString.get(2099));
        }
        // When the map already has an email key, or the form is comments-only, the email field is
        // hidden and prefilled with the map's value.
        if (postParams.containsKey("email")||postParams.get("onlycomments")=="yes") // is email given, hide edit email
        {
            userInputDialogView.findViewById(R.id.editEmail).setVisibility(View.GONE);
            ((EditText) userInputDialogView.findViewById(R.id.editEmail)).setText(postParams.get("email"));
        }
        // The send button can be fetched only after show, and it starts disabled until CheckEnable
        // first runs.
        alertDialogAndroid.show();
        alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }
}
