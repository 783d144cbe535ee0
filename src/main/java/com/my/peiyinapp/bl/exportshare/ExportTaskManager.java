/*
 * Talks to the server about the signed-in user's records and works. Every request goes through
 * call, which puts the user's id first among the parameters and shows a toast on failure. Loaded
 * records or works are parsed into CloudDetails lists and posted as RefreshEvents on the "refresh"
 * RxBus tag. Adding a record stores the server's id back into the local database, and convert
 * turns a server entry into a local TTSData.
 */
package com.my.peiyinapp.bl.exportshare;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyinapp.bl.bizinterface.HttpClient;
import com.my.peiyinapp.bl.bizinterface.model.CloudDetails;
import com.my.peiyinapp.bl.db.TTSData;
import com.my.peiyinapp.bl.db.TTSDataDao;
import com.my.peiyinapp.bl.db.UserManager;
import com.my.peiyinapp.bl.rxbus.RefreshEvent;
import com.my.utils.strings.StringUtil;

import org.json.JSONObject;

import java.util.List;

/** The user's records and works on the server. */
public class ExportTaskManager {
    private final Context context;

    private ExportTaskManager(Context context) {
        // Keeps the application context so holding the manager does not keep the caller's activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static ExportTaskManager getInstance(Context context) {
        return new ExportTaskManager(context);
    }

    /** Posts "loadcloud" with the user's records on the server. */
    public void syncAll() {
        load("api/records", "loadcloud");
    }

    /** Posts "loadworks" with the user's works. */
    public void loadWorks() {
        load("api/works", "loadworks");
    }

    public void removeTask(String uploadId) {
        call("api/records/remove", null, "id", uploadId);
    }

    public void removeWork(String id) {
        call("api/works/remove", null, "id", id);
    }

    /** Uploads the record; it keeps the id the server gives it. */
    public void addTask(final TTSData data) {
        call("api/records/add", answer -> {
            // Expects the answer's data.id as a numeric string; Long.parseLong throws otherwise
            // and the local row is left unchanged.
            data.uploadId = Long.parseLong(answer.getJSONObject("data").getString("id"));
            data.authorid = UserManager.getInstance(context).userId;
            // update, not save: a record without a local row is not inserted here.
            TTSDataDao.getInstance(context).update(data);
        }, "title", data.title, "description", data.desc, "audiourl", data.ossMp3Url, "shareurl", data.shareUrl,
                "lrcurl", data.ossLrcUrl, "fee", "" + data.fee, "text", data.text);
    }

    /** A record of the server as a local record. */
    public TTSData convert(CloudDetails details) {
        TTSData data = new TTSData();
        data.uploadId = Long.parseLong(details.id);
        data.authorid = UserManager.getInstance(context).userId;
        // Every server record becomes type 1 (dubbed), with no text or voice kept locally.
        data.type = 1;
        data.title = details.title;
        data.desc = details.description;
        data.text = "";
        data.voiceName = "";
        data.ossMp3Url = details.audiourl;
        data.shareUrl = details.shareurl;
        data.ossLrcUrl = details.lrcurl;
        // An empty icon is stored as null, the same as no icon.
        data.iconurl = StringUtil.isEmpty(details.iconurl) ? null : details.iconurl;
        // An empty fee means 0; any other non-numeric value throws NumberFormatException.
        data.fee = StringUtil.isEmpty(details.fee) ? 0 : Integer.parseInt(details.fee);
        return data;
    }

    private void load(String path, final String action) {
        call(path, answer -> {
            RefreshEvent event = new RefreshEvent(action);
            // data must be a JSON array; the TypeToken keeps the List<CloudDetails> element type
            // that a plain class literal would lose.
            event.details = new Gson().fromJson(answer.getJSONArray("data").toString(),
                    new TypeToken<List<CloudDetails>>() { }.getType());
            RxBus.get().post("refresh", event);
        });
    }

    /**
     * Receives the parsed answer on success and may throw, since the answer's shape is not
     * checked.
     */
    interface Done {
        void done(JSONObject answer) throws Exception;
    }

    void call(String path, final Done done, String... params) {
        // Params alternate name and value; e.g. call(p, d, "id", "7") sends userId, the current
        // id, id, 7.
        String[] all = new String[params.length + 2];
        all[0] = "userId";
        // Read fresh on each call, so a sign-in or sign-out takes effect on the next request.
        all[1] = UserManager.getInstance(context).userId;
        System.arraycopy(params, 0, all, 2, params.length);
        HttpClient.get(path, new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject answer) throws Exception {
                // A null done is allowed for removals, whose answer is ignored.
                if (done != null) {
                    done.done(answer);
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure is only shown as a toast; the caller is not told.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }, all);
    }
}
