/*
 * Shows a recommended timeline post as a card with its text, its pictures in rows of three and the
 * class it would go to, plus close, edit and send buttons. bindData stores the suggestion and
 * builds the picture rows. bindClassInfo stores the class and check-in ids. Edit and send do
 * nothing until both beans are bound. Sending posts to a single-class or multi-class endpoint,
 * chosen by whether the ids contain a comma. On success it posts RefreshClassChatEvent, which
 * makes TimelineListFragment reload.
 */
package com.ralvodor.module.home.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.PublishSuccessParseBean;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.lantemex.ImageLoadHelper;

import java.util.List;

import com.ralvodor.adapter.BaseViewHolder;

/**
 * 时间轴智能推荐
 */

public class TimelineRecommendHolder extends BaseViewHolder implements View.OnClickListener {

  /**
   * Wraps itemView and routes the close, edit and send clicks to onClick.
   */
  private final ViewHelper viewFinder;
  private int itemWidth;
  private int spacing;
  private TimelineHelperParseBean helperBean;
  private CheckinClassBean classBean;
  /**
   * Comma-separated check-in ids. A comma means several classes, which changes both the label and
   * the endpoint.
   */
  private String checkinIds;
  // 小菊花
  private AlertDialog dialog;

  public TimelineRecommendHolder(Context context) {
    super(View.inflate(context, R.layout.timeline_recommend_view, null));
    int width = DensityUtils.getScreenWidth(context);
    // Each picture is a square a third of the screen width minus 126dp. For example, a 1080px
    // screen at density 3 gives 1080 - 378 = 702 and itemWidth 234.
    int maxWidth = width - DensityUtils.dip2px(context, 126f);
    itemWidth = maxWidth / 3;
    spacing = DensityUtils.dip2px(context, 6f);
    viewFinder = ViewHelper.from(itemView)
        .setOnClickListener(com.ralvodor.wallet.R.id.iv_close, this)
        .setOnClickListener(R.id.btn_edit, this)
        .setOnClickListener(R.id.btn_send, this);
  }

  public void bindData(TimelineHelperParseBean entity) {
    helperBean = entity;

    // helperBean is stored before this check, so a bean without data is kept but nothing is drawn.
    // publish checks data again.
    if (entity.data == null) {
      return;
    }
    String content = entity.data.content;
    List<String> pics = entity.data.pics;
    viewFinder.setText(com.ralvodor.wallet.R.id.tv_content, content);
    // 图片
    Context context = this.getContext();
    LinearLayout linContainer = (LinearLayout) viewFinder.getView(com.ralvodor.wallet.R.id.lin_container);
    if (!ClickGuard.isEmpty(pics)) {
      LinearLayout subContainer = null;
      for (int i = 0; i < pics.size(); i++) {
        String pic = pics.get(i);
        // Every third picture starts a new horizontal row. For example, five pictures give a row
        // of three and then a row of two.
        if (i % 3 == 0) {
          subContainer = new LinearLayout(context);
          linContainer.addView(subContainer);
        }
        if (subContainer == null) {
          continue;
        }
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoadHelper.loadWithLoadingColor(context, (Object) pic, img);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        // Top and right margins separate the squares from each other and from the row above.
        layoutParams.topMargin = spacing;
        layoutParams.rightMargin = spacing;
        subContainer.addView(img, layoutParams);
      }
    }
    // 小菊花
    dialog = ProgressDialogUtil.showDialog(itemView);
  }

  public void bindClassInfo(CheckinClassBean classBean, String checkInIds) {
    this.classBean = classBean;
    this.checkinIds = checkInIds;
    if (classBean != null) {
      String className;
      // 多班级
      if (!TextUtils.isEmpty(checkInIds) && checkInIds.contains(",")) {
        className = classBean.kindergartenname;
      } else {
        className = classBean.classname;
      }
      // 显示班级名称
      if (!TextUtils.isEmpty(className)) {
        String info = getContext().getString(R.string.timeline_helper_publish_to, className);
        // 发布到
        viewFinder.setText(com.ralvodor.wallet.R.id.tv_info, info);
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == com.ralvodor.wallet.R.id.iv_close) {
      ToastUtils.showNotice(getContext().getString(R.string.timeline_recommend_store));
      // 点击关闭
      UmengUtils.track(getContext(), R.string.event_main_closepopup);
    } else if (id == R.id.btn_edit) {
      edit();
      // 点击编辑
      UmengUtils.track(getContext(), R.string.event_main_edit);
    } else if (id == R.id.btn_send) {
      publish();
      // 点击发送
      UmengUtils.track(getContext(), R.string.event_main_fw);
    }
    // Runs after every click, including close, so the dialog goes away whichever button is
    // pressed.
    ProgressDialogUtil.dismissDialog(dialog);
  }

  private void publish() {
    // Returns without any message when the class, the suggestion or its data is missing.
    if (classBean == null || helperBean == null || helperBean.data == null) {
      return;
    }

    // The progress shown here is dismissed in both callbacks.
    ProgressDialogUtil.showProgress(getContext(), "正在发布，请稍候");

    String checkInIds_real;
    // Explicit ids take priority over the class bean's own checkinid.
    if (!TextUtils.isEmpty(checkinIds)) {
      checkInIds_real = checkinIds;
    } else {
      checkInIds_real = classBean.checkinid;
    }
    String content = helperBean.data.content;
    // Picture lists and their sizes are sent as comma-joined strings.
    String vipcs = ColorUtils.join(helperBean.data.pics, ",");
    String sizes = ColorUtils.join(helperBean.data.picSize, ",");
    // Holds a string resource id naming the endpoint, and it is passed to requestServer3Get.
    int url;
    RequestParams params = new RequestParams();
    params.put("style", "1");
    params.put("content", content);
    params.put("vipcs", vipcs);
    params.put("sizes", sizes);
    params.put("type", "2");

    //多班级情况下
    if (checkInIds_real != null && checkInIds_real.contains(",")) {
      url = R.string.teacher_timelineadds;
      params.put("checkinids", checkInIds_real);
      params.put("kid", classBean.kindergartenid);
    } else {
      url = R.string.teacher_timelineadd;
      params.put("checkinid", checkInIds_real);
    }

    HttpManager.getInstance().requestServer3Get(url, params, new HttpCallback() {

      @Override
      public void onSuccess(int statusCode, String content) {
        PublishSuccessParseBean nbean = GsonUtil.fromJson(content, PublishSuccessParseBean.class);
        Context context = TimelineRecommendHolder.this.getContext();
        // A null or unsuccessful response shows no toast and sends no refresh, but the dialogs
        // below still close.
        if (nbean != null && nbean.isSuccess()) {
          // For example, delta 0 shows the plain success text and delta 5 shows "+5" followed by
          // the points text.
          if (nbean.delta == 0) {
            ToastUtils.showSuccess(context.getString(R.string.publish_dongtai_success));
          } else {
            ToastUtils.showToast("+" + nbean.delta + " " + context.getString(R.string.beiliao_point_text1));
          }

          // TimelineListFragment handles this event by reloading the timeline.
          EventBus.post(new RefreshClassChatEvent());
        }

        ProgressDialogUtil.dismissProgress();
        ProgressDialogUtil.dismissDialog(dialog);
      }

      @Override
      public void onFailure(int statusCode, Throwable error) {
        ProgressDialogUtil.dismissProgress();
        ProgressDialogUtil.dismissDialog(dialog);
      }

    });
  }

  private void edit() {
    if (classBean == null || helperBean == null) {
      return;
    }
    // Passes helperBean.data even when it is null, since only the two beans are checked.
    PublishInClassActivity.start(getContext(), classBean, checkinIds, helperBean.data);
  }

}
