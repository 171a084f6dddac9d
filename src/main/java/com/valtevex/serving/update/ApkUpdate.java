/*
 * Holds the app's update state in static fields shared process-wide and drives the update flow.
 * getLocalPackageVersion records the installed version, GetRemoteApkVerion starts an
 * UpdateAsyncTask, and parseQFPakVerXml hands a version XML string to ApkVerXmlParser, whose
 * endDocument writes the latest version, package URL, description and flags back through the
 * setters here. showUpdateAlertDialog then asks the user and, if a newer version was recorded,
 * downLoadApk queues LatestPakUrl with the app's DownloadManager. getLocalPackageVersion should
 * run before parsing, because setVersionLatest compares against versionCode, which stays 0 until
 * then.
 */
package com.valtevex.serving.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.valtevex.serving.R;
import com.valtevex.serving.download.DownloadManager;
import com.valtevex.serving.ui.CustomDialog;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.UrlUtils;
import com.valtevex.serving.utils.Utils;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ApkUpdate {
    public static final String TAG = "apkUpdate";
    public static final int TASK_ITEM_DOWN_APK_VERSION = 1;
    public static final int TASK_ITEM_DOWN_APK_FILE = 2;
    /**
     * Installed version code and name, filled by getLocalPackageVersion.
     */
    public static int versionCode = 0;
    public static String versionName = "";
    public static boolean forcedUpdate = false;

    public static String getLatestPakUrl() {
        return LatestPakUrl;
    }

    public static boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public static void setForcedUpdate(boolean forcedUpdate) {
        ApkUpdate.forcedUpdate = forcedUpdate;
    }

    public static boolean isUseAppDownload() {
        return isUseAppDownload;
    }

    public static void setUseAppDownload(boolean isUseAppDownload) {
        ApkUpdate.isUseAppDownload = isUseAppDownload;
    }

    public static String getsUpdateDes() {
        return sUpdateDes;
    }

    public static void setsUpdateDes(String sUpdateDes) {
        ApkUpdate.sUpdateDes = sUpdateDes;
    }

    public static boolean isNeedHint() {
        return isNeedHint;
    }

    public static void setNeedHint(boolean isNeedHint) {
        ApkUpdate.isNeedHint = isNeedHint;
    }

    public static void setLatestPakUrl(String latestPakUrl) {
        LatestPakUrl = latestPakUrl;
    }

    public static int getVersioncode() {
        return versionCode;
    }

    public static String getVersionname() {
        return versionName;
    }

    public static String LatestPakUrl = "";
    private static boolean isHasNew = false;
    /**
     * Only read and written through its getter and setter.
     */
    private static long lCurApkReqId = 0;
    private static String sUpdateDes = "";
    private static boolean isNeedHint = false;
    private static boolean isUseAppDownload = false;

    public static long getlCurApkReqId() {
        return lCurApkReqId;
    }

    public static void setlCurApkReqId(long lCurApkReqId) {
        ApkUpdate.lCurApkReqId = lCurApkReqId;
    }

    public static int versionLatest = 0;

    public static int getVersionLatest() {
        return versionLatest;
    }

    public static boolean isHasNew() {
        return isHasNew;
    }

    public static void setHasNew(boolean isHasNew) {
        ApkUpdate.isHasNew = isHasNew;
    }

    public static void setVersionLatest(int versionLatest) {
        ApkUpdate.versionLatest = versionLatest;
        // Sets hasNew only when the remote code is higher and never clears it; with versionCode
        // still 0, any positive latest version counts as new.
        if (getVersioncode() < getVersionLatest()) {
            setHasNew(true);
        }
    }

    public static String getVersionNameLatest() {
        return versionNameLatest;
    }

    public static void setVersionNameLatest(String versionNameLatest) {
        ApkUpdate.versionNameLatest = versionNameLatest;
    }

    public static String versionNameLatest = "";

    /**
     * Version file location; GetRemoteApkVerion switches it to the test URL for the inner_test
     * channel, and it is never switched back.
     */
    public static String remote_apk_xml_url = UrlUtils.DOWN_APK_URL;

    public static void getLocalPackageVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            // On failure the previous values stay, so versionCode remains 0 if this never
            // succeeded.
            e.printStackTrace();
        }
    }

    public static boolean isReqFromSetting = false;

    public static void GetRemoteApkVerion(boolean force) {
        if (!StringUtils.isNull(Utils.getChannelName()) && "inner_test".equals(Utils.getChannelName())) remote_apk_xml_url = UrlUtils.DOWN_APK_URL_TEST;//channelName inner_test
        // Skips the request when a latest version name is already known, unless force is set.
        if (versionNameLatest == null || versionNameLatest.isEmpty() || force) {
            Log.d(TAG, "GetRemoteApkVerion*********");
            // Runs on the shared thread pool so it can proceed alongside other AsyncTasks instead
            // of waiting behind them on the serial executor.
            new UpdateAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TASK_ITEM_DOWN_APK_VERSION);
        }
    }

    public static void downLoadApk(boolean usuSys, String title, String des) {
        Log.d(TAG, "downLoadApk cst");
        // Queues the package URL recorded from the version file with the app's own
        // DownloadManager; usuSys, passed in by the other overload, does not affect the call.
        DownloadManager.getInstance().AddTask(LatestPakUrl, title, des, 0, "com.valtevex.serving");
    }

    public static void parseQFPakVerXml(String xmlStr) {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // Namespace awareness is needed for SAX to fill in localName, which is the only name
        // ApkVerXmlParser compares.
        saxParserFactory.setNamespaceAware(true);
        XMLReader xmlReader;
        try {
            xmlReader = saxParserFactory.newSAXParser().getXMLReader();
            // the version file comes from the network, so external entities are not resolved
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            ApkVerXmlParser versionXmlHandler = new ApkVerXmlParser();
            xmlReader.setContentHandler(versionXmlHandler);
            xmlReader.parse(new InputSource(new StringReader(xmlStr)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showUpdateAlertDialog(final Context context, final String sUpdateDes) {
        String sDes = sUpdateDes;
        // Turns literal backslash-n sequences from the version file into real line breaks.
        sDes = sDes.replace("\\n", "\n");
        // Tests the original argument; an empty description falls back to the default alert text.
        if (sUpdateDes.length() == 0) {
            sDes = context.getText(R.string.des_update_alert).toString();
        }
        String sTitle = context.getText(R.string.title_update_alert).toString();
        String sOK = context.getText(R.string.update_now).toString();
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(sDes);
        builder.setTitle(sTitle);
        builder.setPositiveButton(sOK, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Downloads only when setVersionLatest saw a newer version code; otherwise the
                // button just closes the dialog.
                if (ApkUpdate.isHasNew()) {
                    // Title is the app name followed directly by the latest version name.
                    String updateTitle = context.getText(R.string.app_name) + ApkUpdate.getVersionNameLatest();
                    Log.d(ApkUpdate.TAG, "updateTitle:" + updateTitle);
                    ApkUpdate.downLoadApk(context, updateTitle, sUpdateDes);
                }
            }
        });
        builder.setNegativeButton(null, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining clears the hint flag, so the prompt condition stays off until
                // something sets it again.
                ApkUpdate.setNeedHint(false);
            }
        });
        builder.create().show();
    }

    public static void downLoadApk(Context context, String title, String des) {
        // Passes whether the system download manager is usable on to the boolean overload.
        downLoadApk(Utils.isSysDownMGRValid(context), title, des);
    }
}
