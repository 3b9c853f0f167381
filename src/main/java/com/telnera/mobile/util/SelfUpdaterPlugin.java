package com.telnera.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plug-in that manages the app self-updating from the web.
 *
 * The app passes the name of the app to update; the matching APK is downloaded into the app's files directory
 * and the system install utility is then invoked for the user to install it.  Since the install cannot be
 * accomplished immediately, the success callback only indicates the download succeeded and the install app has
 * been invoked (the callback is only used as a notification).
 */
public class SelfUpdaterPlugin extends CordovaPlugin {

    /**
     * Cordova plug-in action name to launch and perform the update.
     */
    private static final String ACTION_UPDATE = "update";

    /**
     * Cordova plug-in action arguments for the update.
     */
    private static final String UPDATE_ARG_MAX3HD_LAUNCH = "com.cnlaunch.x431.MAX3HD";
    /**
     * Each argument string must stay distinct from the others, because the two comparison chains
     * in execute test all of them and at most one branch may assign the prefix and file name.
     */
    private static final String UPDATE_ARG_MAX3HD_MATCO = "com.telnera.mobile.diagnostic.mdmax3hd";
    private static final String UPDATE_ARG_MAX3_LAUNCH = "com.cnlaunch.x431.MAX3";
    private static final String UPDATE_ARG_MAX3_MATCO = "com.telnera.mobile.diagnostic.mdmax3";
    private static final String UPDATE_ARG_MAX4_LAUNCH = "com.cnlaunch.x431.Maximus4";
    private static final String UPDATE_ARG_MAX4_MATCO = "com.telnera.mobile.diagnostic.mdmax4";
    private static final String UPDATE_ARG_MAXFLEX_LAUNCH = "com.cnlaunch.x431.Maxflex";
    private static final String UPDATE_ARG_MAXFLEX_MATCO = "com.telnera.mobile.diagnostic.mdmaxflex";
    private static final String UPDATE_ARG_MAXLITE_LAUNCH = "com.cnlaunch.x431.MaxLite";
    private static final String UPDATE_ARG_MAXLITE_MATCO = "com.telnera.mobile.diagnostic.mdmaxlite";
    private static final String UPDATE_ARG_MAXME_LAUNCH = "com.cnlaunch.MaxMe";
    private static final String UPDATE_ARG_MAXME_MATCO = "com.telnera.mobile.diagnostic";

    /**
     * Message returned to the calling Javascript indicating the update has succeeded.
     */
    private static final String MESSAGE_SUCCESS = "Update has been successfully downloaded. Please install at this time.";
    private static final String MESSAGE_ERROR = "An error has occurred while updating. " +
        "Please ensure that your device is properly configured and connected to the Internet. " +
        "If this issue persists, please contact Acme Service.";

    /**
     * Parameters used to perform and manage the download and install of the new app.
     */
    private static final String DOWNLOAD_MAX3HD_LAUNCH_URL_PREFIX = "https://www.vendor.example/mobile/max3hd/downloads/apps/launch/";
    private static final String DOWNLOAD_MAX3HD_MATCO_URL_PREFIX = "https://www.vendor.example/mobile/max3hd/downloads/apps/matco/";
    private static final String DOWNLOAD_MAX3_LAUNCH_URL_PREFIX = "https://www.vendor.example/mobile/max3/downloads/apps/launch/";
    private static final String DOWNLOAD_MAX3_MATCO_URL_PREFIX = "https://www.vendor.example/mobile/max3/downloads/apps/matco/";
    private static final String DOWNLOAD_MAX4_LAUNCH_URL_PREFIX = "https://www.vendor.example/mobile/max4/downloads/apps/launch/";
    private static final String DOWNLOAD_MAX4_MATCO_URL_PREFIX = "https://www.vendor.example/mobile/max4/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXFLEX_LAUNCH_URL_PREFIX = "https://www.vendor.example/mobile/maxflex/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXFLEX_MATCO_URL_PREFIX = "https://www.vendor.example/mobile/maxflex/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXLITE_LAUNCH_URL_PREFIX = "https://www.vendor.example/mobile/maxlite/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXLITE_MATCO_URL_PREFIX = "https://www.vendor.example/mobile/maxlite/downloads/apps/matco/";
    private static final String DOWNLOAD_MAXME_LAUNCH_URL_PREFIX = "https://www.vendor.example/mobile/maxme/downloads/apps/launch/";
    private static final String DOWNLOAD_MAXME_MATCO_URL_PREFIX = "https://www.vendor.example/mobile/maxme/downloads/apps/matco/";
    private static final String DOWNLOAD_MAX3HD_LAUNCH_FILENAME = "Max3HD.apk";
    private static final String DOWNLOAD_MAX3HD_MATCO_FILENAME = "MatcoDiagnosticMAX3HD.apk";
    private static final String DOWNLOAD_MAX3_LAUNCH_FILENAME = "Max3.apk";
    private static final String DOWNLOAD_MAX3_MATCO_FILENAME = "MatcoDiagnosticMAX3.apk";
    private static final String DOWNLOAD_MAX4_LAUNCH_FILENAME = "Max4.apk";
    private static final String DOWNLOAD_MAX4_MATCO_FILENAME = "MatcoDiagnosticMAX4.apk";
    private static final String DOWNLOAD_MAXFLEX_LAUNCH_FILENAME = "MaxFlex.apk";
    private static final String DOWNLOAD_MAXFLEX_MATCO_FILENAME = "MatcoDiagnosticMAXFLEX.apk";
    private static final String DOWNLOAD_MAXLITE_LAUNCH_FILENAME = "MaxLite.apk";
    private static final String DOWNLOAD_MAXLITE_MATCO_FILENAME = "MatcoDiagnosticMAXLITE.apk";
    private static final String DOWNLOAD_MAXME_LAUNCH_FILENAME = "MaxMe.apk";
    private static final String DOWNLOAD_MAXME_MATCO_FILENAME = "MatcoDiagnostic.apk";
    /**
     * This MIME type is what makes the system hand the view intent to the package installer.
     */
    private static final String DOWNLOAD_INTENT_TYPE = "application/vnd.android.package-archive"; // Application MIME type.

    /**
     * Called from the Javascript to perform the actual update.
     *
     * @param action   Javascript specified cordova plug-in action (i.e., update) to perform.
     * @param args     Arguments sent from the Javascript needed by this app.
     * @param callback Javascript referenced used to callback for success or failure.
     * @return true once the update of a known app is taken on, else false
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callback) {
        // This stays false for an unknown action or an unknown app name, and in those cases no
        // callback is sent at all.
        boolean result = false;

        // Returning false for any other action tells Cordova this plug-in does not handle it.
        if (action.equals(ACTION_UPDATE)) {
            try {
                // Just get the context via the cordova provided getter.
                Context context = this.cordova.getActivity().getApplicationContext();

                // Use the passed app name to determine the type so we know how to construct the download URL.
                String apkType = args.getString(0);
                // These two are always assigned together, so the null check below only passes when
                // an app name matched.
                String urlPrefix = null;
                String urlSuffix = null;
                if (apkType.equals(UPDATE_ARG_MAX3_LAUNCH)) {

                    urlPrefix = DOWNLOAD_MAX3_LAUNCH_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAX3_LAUNCH_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAX3_MATCO)) {

                    urlPrefix = DOWNLOAD_MAX3_MATCO_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAX3_MATCO_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAX3HD_LAUNCH)) {

                    urlPrefix = DOWNLOAD_MAX3HD_LAUNCH_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAX3HD_LAUNCH_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAX3HD_MATCO)) {

                    urlPrefix = DOWNLOAD_MAX3HD_MATCO_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAX3HD_MATCO_FILENAME;
                }
                // This chain is separate from the one above. Because every argument differs, no
                // more than one branch across both chains ever assigns.
                if (apkType.equals(UPDATE_ARG_MAX4_LAUNCH)) {

                    urlPrefix = DOWNLOAD_MAX4_LAUNCH_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAX4_LAUNCH_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAX4_MATCO)) {

                    urlPrefix = DOWNLOAD_MAX4_MATCO_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAX4_MATCO_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAXFLEX_LAUNCH)) {

                    urlPrefix = DOWNLOAD_MAXFLEX_LAUNCH_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAXFLEX_LAUNCH_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAXFLEX_MATCO)) {

                    urlPrefix = DOWNLOAD_MAXFLEX_MATCO_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAXFLEX_MATCO_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAXLITE_LAUNCH)) {

                    urlPrefix = DOWNLOAD_MAXLITE_LAUNCH_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAXLITE_LAUNCH_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAXLITE_MATCO)) {

                    urlPrefix = DOWNLOAD_MAXLITE_MATCO_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAXLITE_MATCO_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAXME_LAUNCH)) {

                    urlPrefix = DOWNLOAD_MAXME_LAUNCH_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAXME_LAUNCH_FILENAME;
                } else if (apkType.equals(UPDATE_ARG_MAXME_MATCO)) {

                    urlPrefix = DOWNLOAD_MAXME_MATCO_URL_PREFIX;
                    urlSuffix = DOWNLOAD_MAXME_MATCO_FILENAME;
                }

                // Do nothing if the app was not found.
                if ((urlPrefix != null) && (urlSuffix != null)) {
                    // From here the call returns true even if the download fails; failures reach
                    // the Javascript only through callback.error. The host comes from the
                    // updates.site system property, or the default when it is unset, and only the
                    // path of the prefix constant is kept. For example,
                    // /mobile/max3/downloads/apps/launch/ plus Max3.apk gives the path of the
                    // request.
                    result = true;

                    // Construct the URL and path strings.
                    String urlString = System.getProperty("updates.site", "https://www.vendor.example") + new URL(urlPrefix).getPath() + urlSuffix;
                    // This must name the same file that openFileOutput writes, which lands in
                    // getFilesDir() under the bare file name urlSuffix.
                    String pathString = context.getFilesDir().getAbsolutePath() + "/" + urlSuffix;

                    // Create a new HTTP URL connection.
                    URL appUrl = new URL(urlString);
                    // openConnection does not contact the server; getInputStream below does, and
                    // an HTTP 404 surfaces there as FileNotFoundException.
                    HttpURLConnection urlConnection = (HttpURLConnection) appUrl.openConnection();

                    // Create an output stream for the file.  Note we just write to the device app directory.
                    FileOutputStream outputStream = context.openFileOutput(urlSuffix, Context.MODE_WORLD_READABLE);

                    // Create a buffered input stream for the URL.
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    // Perform the actual read and write of the data and repeat until we've read/written it all.
                    byte[] bytes = new byte[8192];
                    // read may return fewer than 8192 bytes, so only bytesRead bytes are written
                    // each pass; -1 marks the end of the stream.
                    int bytesRead = inputStream.read(bytes);
                    while (bytesRead != -1) {
                        outputStream.write(bytes, 0, bytesRead);
                        bytesRead = inputStream.read(bytes);
                    }
                    // The file is closed before the installer is launched so that the installer
                    // sees the complete APK.
                    outputStream.close();
                    inputStream.close();
                    urlConnection.disconnect();

                    // Setup and start the app install program that will use the downloaded APK.
                    Uri apkUri = Uri.fromFile(new File(pathString));
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    promptInstall.setDataAndType(apkUri, DOWNLOAD_INTENT_TYPE);
                    // The activity is started from the application context rather than an
                    // Activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Start the user visible app install program.
                    context.startActivity(promptInstall);

                    // Now tell the Javascript we succeeded...
                    callback.success(MESSAGE_SUCCESS);
                }
            } catch (MalformedURLException e) {
                // MalformedURLException and FileNotFoundException are subclasses of IOException,
                // so these catches must stay above the IOException catch, or the compiler rejects
                // them as already caught.
                e.printStackTrace();
                // The numeric suffix tells the causes apart in the message shown to the user: 101
                // for a bad URL, 102 for a missing file or HTTP 404, 103 for other I/O errors, 104
                // for a missing or non-string first argument, and 100 for anything else.
                callback.error(MESSAGE_ERROR + " (101)");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.error(MESSAGE_ERROR + " (102)");
            } catch (IOException e) {
                e.printStackTrace();
                callback.error(MESSAGE_ERROR + " (103)");
            } catch (JSONException e) {
                e.printStackTrace();
                callback.error(MESSAGE_ERROR + " (104)");
            } catch (Exception e) {
                e.printStackTrace();
                // This catches runtime failures such as startActivity finding no installer, so
                // that the Javascript still gets an error callback.
                callback.error(MESSAGE_ERROR + " (100)");
            }
        }

        return result;
    }
}
