/*
 * Hosts a configured web page inside WebviewAct, with a settings button in place of the left
 * button, and keeps it in step with app events. HongyingLauncher stores a league id and a
 * tokenized URL in SharedPrefs. startIfConfigured later reads both, applies the league skin and
 * opens this screen only when both are set. A HongyingRefreshEvent reloads the stored URL.
 */
package com.ralvodor.teacher.activity;

import app.data.prefs.SharedPrefs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.event.HongyingRefreshEvent;
import com.ralvodor.sharelibrary.event.KinderSwitchEvent;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;

public class HongyingHomeActivity extends WebviewAct {

  public static final HongyingLauncher presenter = new HongyingLauncher();

  @Override
  protected void processBiz() {
    super.processBiz();
    // Hides the left and off buttons and turns the right button into a settings entry that opens
    // HongyingSettingActivity.
    ViewHelper.with(mContentView)
        .setVisible(R.id.navi_bar_leftbtn, false)
        .setVisible(R.id.webview_off, false)
        .setText(R.id.webview_right, "设置")
        .setVisible(R.id.webview_right, true)

        .setOnClickListener(R.id.webview_right, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            startActivity(new Intent(v.getContext(), HongyingSettingActivity.class));
          }
        })
    ;
  }

  public void onEvent(KinderSwitchEvent event) {
    setTitleColorWithStatusBar();
  }

  @Override
  public void onBackPressed() {
    // Back only steps through page history. With no history nothing happens, because
    // super.onBackPressed is never called, so the back key never closes this screen.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    }
  }

  public void onEvent(HongyingRefreshEvent event) {
    if (webView != null) {
      // Reads the URL saved by HongyingLauncher.setLeague. If none was saved, an empty string is
      // loaded.
      final String url = SharedPrefs.getString("KEY_HONGYING_TV_URL", "");
      webView.loadUrl(url);
    }
  }

  public static class HongyingLauncher {
    /**
     * Returns this so calls can be chained. The two values are only read back by startIfConfigured
     * and the refresh handler.
     */
    public HongyingLauncher setLeague(int leagueId, String urlWithToken) {
      SharedPrefs.putInt("KEY_HONGYING_LEAGUE_ID", leagueId);
      SharedPrefs.putString("KEY_HONGYING_TV_URL", urlWithToken);
      return this;
    }

    /**
     * @return true 已启动
     */
    public boolean startIfConfigured(Context context) {
      int leagueId = SharedPrefs.getInt("KEY_HONGYING_LEAGUE_ID", 0);
      String urlWithToken = SharedPrefs.getString("KEY_HONGYING_TV_URL", null);
      // The skin is applied before the check, so it runs even when nothing is configured and
      // leagueId is 0.
      SkinManager.applyLeagueSkin(context, leagueId);
      // Both values are required. For example, leagueId 3 with a null URL returns false without
      // starting anything.
      if (leagueId > 0 && !TextUtils.isEmpty(urlWithToken)) {
        context.startActivity(new Intent(context, HongyingHomeActivity.class)
            .putExtra("weburl", urlWithToken)
            .putExtra("encoded", false)
            .putExtra("hideBar", false));
        return true;
      }
      return false;
    }
  }
}
