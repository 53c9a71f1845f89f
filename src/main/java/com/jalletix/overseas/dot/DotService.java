/*
 * IntentService that, on each start, posts every unsent dot as a JSON object to the dot_server_url
 * address and marks it sent after a 200 reply. The work runs on the service's worker thread, one
 * intent at a time.
 */
package com.jalletix.overseas.dot;

import android.app.IntentService;
import android.content.Intent;

import com.jalletix.baselibrary.utils.LogUtil;
import com.jalletix.overseas.main.base.MyApplication;
import com.jalletix.overseas.models.db.DotRequestTable;
import com.jalletix.overseas.models.greendao.gen.DotRequestTableDao;
import com.overseas_nds.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把未发送的打点发到打点服务器, 发送失败的留到下次启动
 */
public class DotService extends IntentService {

    public DotService() {
        super("DotService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DotRequestTableDao dao = MyApplication.getInstance().getDotRequestTableDao();
        // Only rows with isSend false are selected, so rows sent on an earlier start are not
        // posted again.
        for (DotRequestTable dot : dao.queryBuilder().where(DotRequestTableDao.Properties.IsSend.eq(false)).list()) {
            try {
                send(dot);
            } catch (IOException | JSONException e) {
                LogUtil.log("dot not sent: " + e);
                // Stops at the first failure, so this row and all later ones stay unsent until the
                // next start. Rows already updated in this loop stay marked as sent.
                return;
            }
            // The flag is saved only after the server answered 200, so a failed send leaves the
            // row unsent.
            dot.setIsSend(true);
            dao.update(dot);
        }
    }

    private void send(DotRequestTable dot) throws IOException, JSONException {
        JSONObject json = new JSONObject()
                .put("id", dot.getId())
                .put("deviceId", dot.getDeviceId())
                .put("versionName", dot.getVersionName())
                .put("userId", dot.getUserId())
                .put("appName", dot.getAppName())
                .put("channel", dot.getChannel())
                .put("gameId", dot.getGameId())
                .put("createTime", dot.getCreateTime())
                .put("dotType", dot.getDotType())
                .put("eventName", dot.getEventName());
        HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.dot_server_url)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // The body is the JSON text encoded as UTF-8, matching the Content-Type set above.
            out.write(json.toString().getBytes("UTF-8"));
        }
        // getResponseCode completes the request and reads the reply. Any code other than 200 is
        // turned into an IOException and treated as a failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
    }
}
