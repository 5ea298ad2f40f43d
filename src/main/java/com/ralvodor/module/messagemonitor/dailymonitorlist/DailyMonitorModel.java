package com.ralvodor.module.messagemonitor.dailymonitorlist;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.messagemonitor.R;

/**
 * 消息监控列表的数据来源：按幼儿园、群、页码向服务器要监控到的消息
 */
public class DailyMonitorModel implements DailyMonitorContract.DailyMonitorRequest {

    @Override
    public void loadMonitorList(int kindId, String classId, int page, int pageSize, int isToday, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.put("kid", String.valueOf(kindId));
        params.put("groupId", classId);
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("isToday", String.valueOf(isToday));
        HttpManager.getInstance().requestServer3Get(R.string.bm_api_message_monitor_list, params, httpCallback);
    }
}
