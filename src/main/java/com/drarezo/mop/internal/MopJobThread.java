/*
 * Runs a background looper whose idle handler drains cached action messages from MopImpl's store
 * to the server. Each time the queue goes idle, for instance after a wake-up posted by
 * MopImpl.addMsg, queueIdle makes one upload attempt. A single entry is sent as one topic message,
 * while several are grouped by topic, compressed with Snappy and sent as one multipart file.
 * prepareMsg fills shared fields and splits off each entry's topic. Entries are removed only after
 * the server reports success, so a failed attempt leaves them for a later idle pass.
 */
package com.drarezo.mop.internal;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.model.MopMsgParam;
import com.drarezo.snappy.Snappy;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

class MopJobThread extends HandlerThread implements MessageQueue.IdleHandler {
    private static final String TAG = MopJobThread.class.getSimpleName();

    private MopImpl mop;
    private MopClient mopClient;

    MopJobThread(MopImpl mop) {
        super(TAG);
        this.mop = mop;

        // The HTTP client targets the host given to MopImpl.
        mopClient = new HttpClientFactory.Builder()
                .url(mop.host)
                .build(MopClient.class);
    }

    @Override
    protected void onLooperPrepared() {
        // Registered once the looper exists; queueIdle returns true, so it stays registered for
        // every later idle pass.
        Looper.myQueue().addIdleHandler(this);
    }

    @Override
    public boolean queueIdle() {
        try {
            if (mop.getMmkv() == null)
                return true;

            long size = mop.getMmkv().size();
            // For example, three entries with topics a, a and b produce
            // [{"topic":"a","data":[x,y]},{"topic":"b","data":[z]}], with the group order
            // following the HashMap.
            if (size > 1) { //多条数据时按topic分组,压缩后批量上报
                String[] keyArray = mop.getMmkv().allKeys();
                HashMap<String, JSONObject> topicGroup = new HashMap<>();

                for (String key : keyArray) {
                    //遍历每条存储的数据
                    Object[] objArray = prepareMsg(mop.getMmkv().getString(key, null));
                    String topic = objArray[0].toString();//每条msg都带有相应的topic,格式化时已经帮忙去除,在此提取出来
                    JSONObject jsonObject = (JSONObject) objArray[1];
                    // Unparseable entries are left out of the batch but are still removed with the
                    // rest of keyArray after a successful upload.
                    if (jsonObject == null) { //格式化过程中出错,属于不规范数据
                        continue;
                    }
                    JSONObject groupJsonObject = topicGroup.get(topic);
                    if (groupJsonObject == null) {//此topic下数据未组装
                        //组装topic_message包装体
                        groupJsonObject = new JSONObject();
                        groupJsonObject.put("topic", topic);

                        JSONArray array = new JSONArray();
                        array.put(jsonObject);

                        groupJsonObject.put("data", array);

                        //存入集合
                        topicGroup.put(topic, groupJsonObject);
                    } else {//此topic下数据已组装,可直接插入数据
                        JSONArray array = groupJsonObject.optJSONArray("data");
                        array.put(jsonObject);
                    }
                }

                //最后组装总包结构
                JSONArray topic_message = new JSONArray();
                for (JSONObject jsonObject : topicGroup.values()) {
                    topic_message.put(jsonObject);
                }

                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), Snappy.compress(topic_message.toString()));
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file", requestFile);

                Response<Result> response = mopClient.batchMsg(body).execute();
                // A failed HTTP status throws with the HTTP code and message, and a successful
                // status whose body reports failure throws with the body's code and message.
                // Either way, the catch below logs it and keeps the entries.
                if (!response.isSuccessful() || !response.body().isSuccess()) {
                    throw response.isSuccessful() ? new McHttpException(response.body().getCode(), response.body().getMsg())
                            : new McHttpException(response.code(), response.message());
                }
                // Only keys read before the upload are removed, so messages cached in the meantime
                // stay for the next pass.
                for (String key : keyArray) {
                    mop.getMmkv().remove(key);
                }
            } else if (size > 0) {
                String key = mop.getMmkv().allKeys()[0];
                Object[] objArray = prepareMsg(mop.getMmkv().getString(key, null));
                if (objArray[1] == null) {
                    // Dropped, as the batch upload drops an entry it can't parse.
                    mop.getMmkv().remove(key);
                    return true;
                }
                String topic = objArray[0].toString();
                String jsonString = objArray[1].toString();

                Response<Result> response = mopClient.sendMsg(new MopMsgParam(topic, jsonString)).execute();
                if (!response.isSuccessful() || !response.body().isSuccess()) {
                    throw response.isSuccessful() ? new McHttpException(response.body().getCode(), response.body().getMsg())
                            : new McHttpException(response.code(), response.message());
                }
                mop.getMmkv().remove(key);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return true;
    }

    /**
     * 格式化填充数据,例如统一填充deviceId、empId等,并取出topic.
     *
     * @return [topic, 格式化后的JSONObject(出错时为null)]
     */
    @NonNull
    private Object[] prepareMsg(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put("device_imei", mop.fetchDeviceId());
            // createTimeStamp is replaced by the message's age at upload: created at 1000 and
            // uploaded at 4000 gives action_time_gap 3000.
            long createTimeStamp = jsonObject.optLong("createTimeStamp");
            if (createTimeStamp > 0) {
                jsonObject.put("action_time_gap", System.currentTimeMillis() - createTimeStamp);
                jsonObject.remove("createTimeStamp");
            }

            // Messages cached before a fetcher was available carry "unknown"; the real id is
            // filled in here if one can now be fetched.
            String empId = jsonObject.optString("emp_id");
            if ("unknown".equals(empId) && !"unknown".equals(mop.fetchEmpId())) {
                jsonObject.put("emp_id", mop.fetchEmpId());
            }

            // A missing topic yields an empty string; the field is removed, so only the payload is
            // sent under that topic.
            String topic = jsonObject.optString("topic");
            jsonObject.remove("topic");
            return new Object[]{
                    topic == null ? "" : topic,
                    jsonObject
            };
        } catch (JSONException e) {
            // The null second element tells queueIdle that the entry could not be parsed.
            return new Object[]{"", null};
        }
    }
}
