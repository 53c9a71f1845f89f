/*
 * Records an analytics dot by inserting it into DotRequestTable and then starting DotService,
 * which sends all unsent rows. The insert comes first, so the service's query already includes the
 * new row.
 */
package com.jalletix.overseas.dot;

import android.content.Intent;

import com.jalletix.overseas.main.base.MyApplication;
import com.jalletix.overseas.models.db.DotRequestTable;

/**
 * 打点: 存入DotRequestTable表, 由DotService发送
 */
public class DotManager {
    private static final DotManager instance = new DotManager();

    public static DotManager getInstance() {
        return instance;
    }

    public void addDot(DotRequestTable dotRequestTable) {
        MyApplication application = MyApplication.getInstance();
        application.getDotRequestTableDao().insert(dotRequestTable);
        application.startService(new Intent(application, DotService.class));
    }
}
