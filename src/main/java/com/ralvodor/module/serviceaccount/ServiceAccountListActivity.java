/*
 * Shows the service accounts passed in through the "list" intent extra and, on a tap, opens the
 * news screen for that account and records an analytics event for a few known account ids.
 */
package com.ralvodor.module.serviceaccount;

import android.content.Intent;

import com.ralvodor.module.chatting.serviceaccount.AbsServiceAccountListActivity;
import com.ralvodor.sharelibrary.bean.ServiceAccountBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.util.IntentUtils;

import java.util.List;

public class ServiceAccountListActivity extends AbsServiceAccountListActivity {

    @Override
    public List<ServiceAccountBean> initServiceAccountList() {
        // The cast is unchecked, and the method returns null when the extra is absent.
        return (List<ServiceAccountBean>) getIntent().getSerializableExtra("list");
    }

    @Override
    protected void onItemClick(ServiceAccountBean bean) {
        // The account id and name go to the news screen as the "id" and "name" extras.
        IntentUtils.startActivity(ServiceAccountListActivity.this, new Intent(this, PublicNewsActivity.class).putExtra("id", bean.accountId).putExtra("name", bean.name));

        // Only four account ids map to tracking events; any other id falls through to default and
        // records nothing.
        switch (bean.accountId) {
            case 6500000:
                UmengUtils.track(ServiceAccountListActivity.this, R.string.event_contact_notification);
                break;

            case 18:
                UmengUtils.track(ServiceAccountListActivity.this, R.string.event_mp_myat);
                break;

            case 6500002:
                UmengUtils.track(ServiceAccountListActivity.this, R.string.event_mp_kat);
                break;

            case 6500003:
                UmengUtils.track(ServiceAccountListActivity.this, R.string.event_mp_cat);
                break;

            default:
                break;
        }
    }
}
