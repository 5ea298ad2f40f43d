/*
 * Sends the ownership transfer as a GET through the shared HttpManager, with "groupid" and "imid"
 * parameters, no loading indicator, and the endpoint chosen by string resource.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.R;

public class TransferOwnerApiImpl implements TransferGroupOwnerContract.TransferApi {

    @Override
    public void transferOwner(String groupId, String groupInfo, HttpCallback cb) {
        RequestParams param = new RequestParams();
        param.setShowLoading(false);

        param.put("groupid", groupId);
        param.put("imid", groupInfo);

        HttpManager.getInstance().requestServer3Get(R.string.bm_chat_group_assign, param, cb);
    }
}
