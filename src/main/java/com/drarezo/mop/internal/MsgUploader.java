/*
 * A background HandlerThread that uploads stored messages whenever its message queue goes idle.
 * When there is more than one stored record, it groups them all by topic into one
 * snappy-compressed multipart file. When there is exactly one, it posts the topic and json as a
 * form map. Records are removed only after an HTTP success whose result body also reports success.
 * Failures are logged and the records stay for a later pass.
 */
package com.drarezo.mop.internal;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import com.drarezo.http.core.RetrofitProvider;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.model.MopMsgParam;
import com.drarezo.snappy.SnappyUtil;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

class MsgUploader extends HandlerThread implements MessageQueue.IdleHandler {

    private static final String TAG = "b";
    private MopClient client;
    private MopCore core;

    MsgUploader(MopCore core) {
        super(TAG);
        this.core = core;
        // The HTTP client's base URL is the host given to MopCore.
        client = new RetrofitProvider.Builder().setUrl(core.host).create(MopClient.class);

    }

    @Override
    protected void onLooperPrepared() {
        // Runs on this thread, so Looper.myQueue is the uploader's own queue. queueIdle returns
        // true, which keeps it registered for every later idle period.
        Looper.myQueue().addIdleHandler(this);
    }

    @Override
    public boolean queueIdle() {
        try {
            if (core.getPreferences() != null && core.getPreferences().size() > 1) {
                // Several stored messages: group them by topic and upload as one compressed file
                String[] keys = core.getPreferences().allKeys();
                HashMap<String, JSONObject> reqMap = new HashMap<>();
                // A record that fails to parse is left out of the body, but its key stays in keys,
                // so it is removed along with the rest on success.
                for (String key : keys) {
                    Object[] parsed = parseRecord(core.getPreferences().getString(key, null));
                    String topic = parsed[0].toString();
                    JSONObject json = (JSONObject) parsed[1];
                    if (json != null) {
                        // For example, two "app_action" records and one "h5_action" record give
                        // [{"topic":"app_action","data":[a,b]},{"topic":"h5_action","data":[c]}].
                        // Group order follows the HashMap, not storage order.
                        JSONObject msgJson = reqMap.get(topic);
                        if (msgJson == null) {
                            msgJson = new JSONObject();
                            msgJson.put("topic", topic);
                            JSONArray data = new JSONArray();
                            data.put(json);
                            msgJson.put("data", data);
                            reqMap.put(topic, msgJson);
                        } else {
                            JSONArray data = msgJson.optJSONArray("data");
                            data.put(json);
                        }
                    }
                }
                JSONArray bodyJson = new JSONArray();
                for (JSONObject json : reqMap.values()) {
                    bodyJson.put(json);
                }
                // The compressed json is sent as a form part named "file" with filename "file".
                MultipartBody.Part file = MultipartBody.Part.createFormData("file", "file", RequestBody.create(MediaType.parse("multipart/form-data"), SnappyUtil.compress(bodyJson.toString())));

                // execute is synchronous and blocks this uploader thread until the server answers.
                Response<Result> response = client.batchMsg(file).execute();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // Removes only the keys read before the request, so records saved during
                        // the upload stay for the next pass.
                        for (String key : keys) {
                            core.getPreferences().remove(key);
                        }
                    } else {
                        // The HTTP call succeeded but the result reported failure, so the throw
                        // keeps every record for a retry.
                        throw new McHttpException(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    throw new McHttpException(response.code(), response.message());
                }
            } else if (core.getPreferences() != null && core.getPreferences().size() > 0) {
                // Exactly one record is stored, so it is sent on its own as topic plus json.
                String key = core.getPreferences().allKeys()[0];
                Object[] parsed = parseRecord(core.getPreferences().getString(key, null));
                if (parsed[1] == null) {
                    // Dropped, as the batch upload drops a record it can't parse.
                    core.getPreferences().remove(key);
                    return true;
                }
                String topic = parsed[0].toString();
                String msgJson = parsed[1].toString();

                Response<Result> response = client.sendMsg(new MopMsgParam(topic, msgJson)).execute();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        core.getPreferences().remove(key);
                    } else {
                        throw new McHttpException(response.body().getCode(), response.body().getMsg());
                    }
                } else {
                    throw new McHttpException(response.code(), response.message());
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            // A failed pass is retried only when the queue next goes idle, which is after the next
            // message the core sends to the handler.
            return true;
        }
        return true;
    }

    // Returns {topic, message json without topic}; the json is null when the record can't be parsed
    @NonNull
    private Object[] parseRecord(String record) {
        try {
            // Adjusts the stored json to upload time before it is sent.
            JSONObject jsonObject = new JSONObject(record);

            // The device id is filled in at upload time. When no fetcher is set, putting null
            // removes the key from the org.json object.
            jsonObject.put("device_imei", core.fetchDeviceId());
            long createTime = jsonObject.optLong("createTimeStamp");
            if (createTime > 0) {
                // For example, a record created at 1000 ms and uploaded at 61000 ms gets
                // action_time_gap 60000, and its creation key is removed.
                jsonObject.put("action_time_gap", (System.currentTimeMillis() - createTime));
                jsonObject.remove("createTimeStamp");
            }
            String emp = jsonObject.optString("emp_id");
            // Backfills an employee id that was unknown when the message was saved, if one is
            // known now.
            if ("unknown".equals(emp) && !"unknown".equals(core.fetchEmpId())) {
                jsonObject.put("emp_id", core.fetchEmpId());
            }
            String topic = jsonObject.optString("topic");
            // The topic is taken out of the payload because the caller sends or groups it
            // separately.
            jsonObject.remove("topic");
            return new Object[]{topic == null ? "" : topic, jsonObject};
        } catch (JSONException e) {
            // A record that can't be parsed yields an empty topic and a null json, which both
            // upload paths drop.
            return new Object[]{"", null};
        }
    }
}
