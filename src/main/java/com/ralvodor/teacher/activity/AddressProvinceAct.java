/*
 * Shows the provinces from AddressData in a list view with pull refresh and load-more turned off.
 * When a later screen finishes with result code 999, it hands the member info it was started with
 * back up the chain. setListener wires the back button that findViewById looks up. processBiz
 * reads the intent extras and fills the adapter.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Province;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ProvinceAdapter;
import com.ralvodor.util.AddressData;
import app.common.util.NetworkUtil;

import java.util.ArrayList;

public class AddressProvinceAct extends FrameBaseActivity {

    private View leftButton;
    private TextView titleText;

    private RefreshListView listView;

    private ProvinceAdapter adapter;
    private ArrayList<Province> provinces = new ArrayList<Province>();
    private MemberInfoParseBean memberInfo = null;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.navi_bar_leftbtn) {
            finish();
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_address);
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(getString(R.string.address_title));
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);
        listView = (RefreshListView) findViewById(R.id.lv_address);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        int backString = getIntent().getIntExtra("backString", -1);
        // The default of -1 and a value of zero both fail this test, so the back text changes only
        // when the caller passed a positive value.
        if (backString > 0) {
            NetworkUtil.setBackText(this, backString);
        }
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        memberInfo = getIntent().getParcelableExtra("infoBean");
        SparseArray<String> addressMap = AddressData.getProvinces(this);
        int count = addressMap.size();
        // SparseArray keeps its keys in ascending order, so the provinces appear by ascending id,
        // not by name; keys 13, 11 and 12 are listed as 11, 12, 13.
        for (int i = 0; i < count; i++) {
            int provinceId = addressMap.keyAt(i);
            String provinceName = addressMap.get(provinceId);
            Province province = new Province();
            province.id = provinceId;
            province.name = provinceName;
            provinces.add(province);
        }
        adapter = new ProvinceAdapter(provinces, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The member info received at start is added under the same infoBean key, so the screen
        // that opened this one gets it together with the finishing screen's data, and this screen
        // closes as well.
        if (resultCode == 999) {
            if (memberInfo != null) {
                data.putExtra("infoBean", (android.os.Parcelable) memberInfo);
            }
            setResult(999, data);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refresh(Object... params) {

    }
}
