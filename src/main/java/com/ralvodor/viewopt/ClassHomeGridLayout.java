/*
 * Lays out a grid of at most nine management shortcuts for a class home screen, three columns by
 * default, and turns a chosen shortcut into a screen or web page launch. Binding a ClassHomeData
 * through a(ClassHomeData) inflates or hides cell views to match the capped item count and fills
 * each cell from its ManagerItem. onMeasure then derives rowCount, which onLayout reads, so
 * measuring must precede layout. The private a(int), reachable through the static a(layout,
 * position), switches on the item type and starts an activity or opens a web page using stored
 * credentials. Each non-constructor method first offers its call to $blinject and runs its own
 * body only when that hook is absent or declines the signature.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.badge.InspectorBadge;
import com.ralvodor.bean.ManagerItem;
import com.ralvodor.http.RequestManager;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddFromTeacherListAty;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.teacher.activity.ClassWebsiteActivity;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringAty;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringStatementAty;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TimelineNoticeStore;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.WebLauncher;
import com.ralvodor.view.TextFont;

import app.data.prefs.SharedPrefs;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassHomeGridLayout extends ViewGroup {
   private final String label;
   /**
    * Gap in pixels between cells; onLayout subtracts it once per inner column boundary and once
    * per row.
    */
   public int spacing;
   /**
    * Column count used by onMeasure and onLayout; onMeasure still sizes each row as a third of the
    * width whatever this holds, and the one-pixel wider cells are tied to column index 2.
    */
   public int columns;
   private int pendingCount;
   private int selectedIndex;
   /**
    * Visible cell count from the latest onMeasure, which is the adapter count capped at maxItems.
    */
   public int itemCount;
   /**
    * Cap on shown cells: with 12 adapter items a() returns min(12, 9) = 9, and the remaining items
    * get no cell.
    */
   private int maxItems;
   
   /**
    * Optional hook: when it is set and its isSupport returns true for a method's signature string,
    * that method hands itself and its arguments to ralvodor$inject and skips its own body.
    */
   public static volatile BLRalvoDorInject $blinject;
   /**
    * Data source set by a(ClassHomeData); the click paths read classInfo, activity, managers and
    * the badge keys from it without null checks.
    */
   public ClassHomeData adapter;
   /**
    * Rows needed for itemCount; onMeasure writes it and onLayout reads it.
    */
   public int rowCount;
   public LayoutInflater inflater;
   /**
    * Scratch references to the sub-views of the cell being bound; each pass overwrites them, so
    * after binding they point into the last bound cell.
    */
   public TextView operText;
   public TextView numText;
   public TextFont iconText;
   public ImageView newImage;
   public View numView;

   public interface OnItemClickListener {
      /**
       * Callback type accepted by a(OnItemClickListener), which wraps it in a
       * GridItemClickListener together with each cell's index.
       */
      void onItemClick(View view, int i);
   }

   // Lets the item click listener reach the private click handler.
   public static void a(ClassHomeGridLayout layout, int position) {
      // Without a supporting hook this calls the layout's private a(int) directly, so code outside
      // the class can run the same type-based navigation.
      if($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/viewopt/ClassHomeGridLayout;I)V")) {
         $blinject.ralvodor$inject("a.(Lcom/ralvodor/viewopt/ClassHomeGridLayout;I)V", new Object[]{layout, new Integer(position)});
      } else {
         layout.a(position);
      }
   }

   public ClassHomeGridLayout(Context context) {
      // Delegates with no attributes, so the three-argument constructor sets every default.
      this(context, (AttributeSet)null);
   }

   public ClassHomeGridLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ClassHomeGridLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      // Defaults are 1-pixel spacing, 3 columns and at most 9 cells; the inflater is created here
      // so a(ClassHomeData) can inflate cells without checking for it.
      this.label = "";
      this.spacing = 1;
      this.columns = 3;
      this.pendingCount = 0;
      this.selectedIndex = 0;
      this.itemCount = 0;
      this.maxItems = 9;
      if(this.inflater == null) {
         this.inflater = LayoutInflater.from(this.getContext());
      }

   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if($blinject != null && $blinject.isSupport("onMeasure.(II)V")) {
         $blinject.ralvodor$inject("onMeasure.(II)V", new Object[]{this, new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)});
      } else {
         // Caps the count and rounds rows up: 7 items in 3 columns give 7 % 3 = 1, so 7 / 3 + 1 =
         // 3 rows.
         this.itemCount = this.a();
         this.rowCount = this.itemCount % this.columns == 0?this.itemCount / this.columns:this.itemCount / this.columns + 1;
         int widthMode = MeasureSpec.getMode(widthMeasureSpec);
         int widthSize = MeasureSpec.getSize(widthMeasureSpec);
         int heightMode = MeasureSpec.getMode(heightMeasureSpec);
         int heightSize = MeasureSpec.getSize(heightMeasureSpec);
         // widthMode is reused to hold the height, with each row a third of the offered width: a
         // 1080-pixel width with 3 rows measures 360 * 3 = 1080 tall, and an empty grid measures 0
         // tall.
         widthMode = this.rowCount != 0?widthSize / 3 * this.rowCount:0;
         this.setMeasuredDimension(widthSize, widthMode);
      }
   }

   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      if($blinject != null && $blinject.isSupport("onLayout.(ZIIII)V")) {
         $blinject.ralvodor$inject("onLayout.(ZIIII)V", new Object[]{this, new Boolean(changed), new Integer(left), new Integer(top), new Integer(right), new Integer(bottom)});
      } else {
         int height = bottom - top;
         // Width is shared after subtracting the inner gaps, and height after one gap per row: at
         // 1080 by 1080 with 3 rows and spacing 1, columnWidth = (1080 - 2) / 3 = 359 and
         // rowHeight = (1080 - 3) / 3 = 359.
         int columnWidth = (right - left - this.spacing * (this.columns - 1)) / this.columns;
         // With no rows the loop below never runs, so the square fallback only avoids dividing by
         // zero.
         int rowHeight = this.rowCount == 0?columnWidth:(height - this.spacing * this.rowCount) / this.rowCount;
         // The first row starts one gap below the top; each later row moves down by the gap plus
         // rowHeight.
         int y = this.spacing;

         for(int row = 0; row < this.rowCount; ++row) {
            for(int column = 0; column < this.columns; ++column) {
               // Cells are filled row by row, so the index is column + row * columns; past the
               // child count getChildAt returns null and the slot is skipped.
               View child = this.getChildAt(column + row * this.columns);
               if(child == null) {
                  continue;
               }
               int x = columnWidth * column + this.spacing * column;
               // A child is re-measured to exactly the cell size only when its measured size
               // differs, so unchanged cells are not measured again.
               if(columnWidth != child.getMeasuredWidth() || rowHeight != child.getMeasuredHeight()) {
                  child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
               }

               // Cells in column index 2 get one extra pixel of width and last-row cells one pixel
               // less height; with the numbers above, column 2 starts at x = 2 * 359 + 2 = 720 and
               // ends at 720 + 359 + 1 = 1080.
               if(column == 2) {
                  if(row == this.rowCount - 1) {
                     child.layout(x, y, x + columnWidth + 1, y + rowHeight - 1);
                  } else {
                     child.layout(x, y, x + columnWidth + 1, y + rowHeight);
                  }
               } else if(row == this.rowCount - 1) {
                  child.layout(x, y, x + columnWidth, y + rowHeight - 1);
               } else {
                  child.layout(x, y, x + columnWidth, y + rowHeight);
               }
            }

            y += this.spacing + rowHeight;
         }
      }

   }

   public void a(ClassHomeData adapter) {
      if($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/viewopt/g;)V")) {
         $blinject.ralvodor$inject("a.(Lcom/ralvodor/viewopt/g;)V", new Object[]{this, adapter});
      } else {
         // Storing the adapter first lets a() and b() count from the new data.
         this.adapter = adapter;
         int numItemsInAdapterView = this.a();
         // A positive delta means more items than cells: 5 items over 3 children inflates 2 more.
         // A negative delta hides the surplus children from index numItemsInAdapterView onward
         // instead of removing them.
         int deltaViewsToAdd = numItemsInAdapterView - this.getChildCount();
         int childIndex;
         View child;
         if(deltaViewsToAdd > 0) {
            for(childIndex = 0; childIndex < deltaViewsToAdd; ++childIndex) {
               child = this.inflater.inflate(R.layout.class_home_groupview_item, this, false);
               // addViewInLayout attaches the child without requesting another layout pass.
               this.addViewInLayout(child, -1, child.getLayoutParams());
            }
         } else {
            childIndex = 0;

            while(childIndex < Math.abs(deltaViewsToAdd)) {
               // Hidden children keep their views for reuse when the count grows again.
               this.getChildAt(childIndex + numItemsInAdapterView).setVisibility(View.GONE);
               ++childIndex;
            }
         }

         // Every visible cell is rebound from scratch, so state left by an earlier item at the
         // same index is overwritten.
         childIndex = 0;

         while(true) {
            if(childIndex >= numItemsInAdapterView) {
               return;
            }

            child = this.getChildAt(childIndex);
            // Cells hidden by an earlier bind with fewer items become visible again here.
            child.setVisibility(View.VISIBLE);
            this.operText = (TextView)child.findViewById(R.id.text_oper);
            this.numText = (TextView)child.findViewById(R.id.text_num);
            this.iconText = (TextFont)child.findViewById(R.id.text_icon);
            this.newImage = (ImageView)child.findViewById(R.id.image_new);
            this.numView = child.findViewById(R.id.textnum);
            // Items are cast to ManagerItem, so the adapter must hold ManagerItem objects at every
            // index below the capped count.
            ManagerItem item = (ManagerItem)adapter.getItem(childIndex);
            this.operText.setText(item.getText());

            // Only items whose value is 1 are tappable; other cells get their listener cleared, so
            // a reused cell does not keep a handler from a previous item.
            if(item.getValue() == 1) {
               child.setOnClickListener(new ManagerItemClickListener(this, childIndex));
            } else {
               child.setOnClickListener((OnClickListener)null);
            }

            // The counter views are reset to GONE on every bind, and in this method only the
            // timeline and inspector cases below can show them again.
            this.numText.setVisibility(View.GONE);
            this.numView.setVisibility(View.GONE);
            this.iconText.setText(item.getIcon());
            this.iconText.setTextColor(Color.parseColor("#5E626C"));
            if(item.getValue() == 1) {
               this.operText.setVisibility(View.VISIBLE);
               this.iconText.setVisibility(View.VISIBLE);
            } else {
               this.operText.setVisibility(View.GONE);
               this.iconText.setVisibility(View.GONE);
            }

            if(item.getNewly() == 1) {
               this.newImage.setVisibility(View.VISIBLE);
            } else {
               // INVISIBLE, not GONE, so the badge keeps its space in the cell.
               this.newImage.setVisibility(View.INVISIBLE);
            }

            // Item types are string resource ids; each matched type sets its own icon size, and a
            // type without a case keeps whatever size the cell already had.
            switch(item.getType()) {
            case R.string.home_manage_type_timelines:
               // The unit is pixels, matching getDimension, which already returns pixels.
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_all_szie));
               // The timeline counter shows whenever the notice store has an entry for the
               // adapter's timeline key.
               if(TimelineNoticeStore.find(adapter.timelineKey) != null) {
                  this.numView.setVisibility(View.VISIBLE);
               }
               break;
            case R.string.home_manage_type_all:
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_timelines_szie));
               break;
            case R.string.home_manage_type_contact:
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_contact_szie));
               break;
            case R.string.home_manage_type_recruit:
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_recruit_szie));
               break;
            case R.string.home_manage_type_inspector:
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_inspector_szie));
               // The inspector cell's counter is left to InspectorBadge, given the adapter's badge
               // key and value.
               InspectorBadge.update(this.numView, adapter.inspectorBadgeKey, adapter.inspectorBadgeValue);
               break;
            case R.string.home_manage_type_ecard:
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_card_szie));
               break;
            case R.string.home_manage_type_statistics:
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_statistics_szie));
               break;
            case R.string.home_manage_type_attendence:
               this.iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.class_home_manage_attendence_szie));
            }

            ++childIndex;
         }
      }
   }

   public int a() {
      // Returns the adapter count capped at maxItems; a hooked result is read through Number. With
      // no adapter, b() yields 0 and the grid shows nothing.
      return $blinject != null && $blinject.isSupport("a.()I")?((Number)$blinject.ralvodor$inject("a.()I", new Object[]{this})).intValue():Math.min(this.b(), this.maxItems);
   }

   public int b() {
      // Raw item count, which is 0 before any adapter is bound.
      return $blinject != null && $blinject.isSupport("b.()I")?((Number)$blinject.ralvodor$inject("b.()I", new Object[]{this})).intValue():(this.adapter != null?this.adapter.getCount():0);
   }

   public void a(ClassHomeGridLayout.OnItemClickListener listener) {
      if($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/viewopt/ClassHomeGridLayout$a;)V")) {
         $blinject.ralvodor$inject("a.(Lcom/ralvodor/viewopt/ClassHomeGridLayout$a;)V", new Object[]{this, listener});
      } else {
         // Without an adapter nothing is attached. Otherwise the first min(adapter count, child
         // count) cells get listeners that replace the ones set during binding, and a later
         // a(ClassHomeData) replaces these in turn, so call this after binding.
         if(this.adapter != null) {
            for(int i = 0; i < Math.min(this.adapter.getCount(), this.getChildCount()); ++i) {
               this.getChildAt(i).setOnClickListener(new GridItemClickListener(this, listener, i));
            }
         }

      }
   }

   private void a(int position) {
      if($blinject != null && $blinject.isSupport("a.(I)V")) {
         $blinject.ralvodor$inject("a.(I)V", new Object[]{this, new Integer(position)});
      } else {
         Intent i = new Intent();
         // The position indexes the adapter directly, so it must be below the adapter count.
         ManagerItem item = (ManagerItem)this.adapter.getItem(position);
         // Credentials are read once up front for the branches that build URLs or parameter maps.
         String clientid = SharedPrefs.getString("clientid", "1");
         String openid = SharedPrefs.getString("openid", "");
         String accesstoken = SharedPrefs.getString("accesstoken", "");
         // Branches by the item's type resource id; a type without a case leaves the method with
         // no action.
         switch(item.getType()) {
         case R.string.home_manage_type_timelines:
            // The timeline screen gets style -1 and uses request code 888, as every
            // start-for-result path in this class does.
            i = new Intent(this.getContext(), ClassResultListActivity.class);
            i.putExtra("classInfo", this.adapter.classInfo);
            i.putExtra("style", -1);
            IntentUtils.startForResult(this.adapter.activity, i, 888);
            break;
         case R.string.home_manage_type_all:
            i.setClass(this.getContext(), PublishMultiClassSelect.class);
            i.putExtra("CheckinClassBeans", WebLauncher.buildCheckinClasses(this.adapter.checkinClasses, this.adapter.classInfo.kindergartenid));
            // The kindergarten id is both stored under publish_group_kid and passed as an extra
            // before the screen starts.
            SharedPrefs.putString("publish_group_kid", this.adapter.classInfo.kindergartenid);
            i.putExtra("CheckinKid", this.adapter.classInfo.kindergartenid);
            IntentUtils.start(this.getContext(), i);

            // The analytics event runs after the screen has been started, so a JSON failure is
            // only printed and does not stop the launch.
            try {
               JSONObject eventParams = new JSONObject();
               eventParams.put("kid", this.adapter.classInfo.kindergartenid);
               UmengUtils.onEvent(this.getContext(), this.getContext().getString(R.string.event_group_send_click), eventParams);
            } catch (JSONException ex) {
               ex.printStackTrace();
            }
            break;
         case R.string.home_manage_type_inspector:
            this.a(openid);
            break;
         case R.string.home_manage_type_attendence:
            String attendanceUrl = AppUtils2.getString(this.getContext(), "CARD_HOST") + "/app/chart/getAttendance.htm";
            String roleid = this.adapter.classInfo.roleid;
            // Managers are sent with roleid "4" instead of their class role; is_manager must be
            // non-null, because equals is called on it.
            if(this.adapter.classInfo.is_manager.equals("1")) {
               roleid = "4";
            }

            // The query and the map handed to openWeb carry the same parameters, except that
            // roleid appears only in the query.
            String pageUrl = attendanceUrl + "?clientid=" + clientid + "&openid=" + openid + "&accesstoken=" + accesstoken + "&kid=" + this.adapter.classInfo.kindergartenid + "&classid=0&roleid=" + roleid;
            HashMap map_attendence = new HashMap();
            map_attendence.put("clientid", clientid);
            map_attendence.put("openid", openid);
            map_attendence.put("accesstoken", accesstoken);
            map_attendence.put("kid", this.adapter.classInfo.kindergartenid + "");
            map_attendence.put("classid", "0");
            WebLauncher.openWeb(this.getContext(), pageUrl, false, false, map_attendence, "考勤统计");
            break;
         case R.string.home_manage_type_recruit:
            String url_ecard_recruit = AppUtils2.getString(this.getContext(), "REQUEST_ECARD_STUDENT");
            // pageUrl is the variable declared in the attendance case; switch cases share one
            // scope, so only the assignment happens here.
            pageUrl = url_ecard_recruit + "?kid=" + this.adapter.classInfo.kindergartenid + "&openid=" + openid + "&accesstoken=" + accesstoken;
            HashMap map_recruit = new HashMap();
            map_recruit.put("openid", openid);
            map_recruit.put("accesstoken", accesstoken);
            map_recruit.put("kid", this.adapter.classInfo.kindergartenid);
            WebLauncher.openWeb(this.getContext(), pageUrl, false, true, map_recruit, this.adapter.classInfo.kindergartenname + "招生");

            try {
               JSONObject params = new JSONObject();
               params.put("kid", this.adapter.classInfo.kindergartenid);
               UmengUtils.onEvent(this.getContext(), this.getContext().getString(R.string.event_recruit), params);
            } catch (JSONException ex) {
               ex.printStackTrace();
            }
            break;
         case R.string.home_manage_type_camera:
            // Camera and e-card taps defer to c() and d().
            this.c();
            break;
         case R.string.home_manage_type_ecard:
            this.d();
            break;
         case R.string.home_manage_type_contact:
            i.setClass(this.getContext(), AddFromTeacherListAty.class);
            // The contact screen receives the check-in id, manager flag, kindergarten id and the
            // class list built by WebLauncher.
            i.putExtra("checkinid", this.adapter.classInfo.checkinid);
            i.putExtra("is_manager", this.adapter.classInfo.is_manager);
            i.putExtra("kindergartenid", this.adapter.classInfo.kindergartenid);
            i.putExtra("CheckinClassBeans", WebLauncher.buildCheckinClasses(this.adapter.checkinClasses, this.adapter.classInfo.kindergartenid));
            IntentUtils.startForResult(this.adapter.activity, i, 888);
            break;
         case R.string.home_manage_type_statistics:
            HashMap map = new HashMap();
            map.put("openid", openid);
            map.put("accesstoken", accesstoken);
            map.put("clientid", clientid);
            map.put("kindergartenid", this.adapter.classInfo.kindergartenid);
            // The statistics URL is built by RequestManager from a resource template and the
            // parameter map, rather than joined by hand.
            String statUrl = RequestManager.getInstance().buildUrl(R.string.front_kindergarten_stat, map);
            WebLauncher.openWeb(this.getContext(), statUrl, true);

            try {
               JSONObject statParams = new JSONObject();
               statParams.put("kid", this.adapter.classInfo.kindergartenid);
               UmengUtils.onEvent(this.getContext(), this.getContext().getString(R.string.event_teacher_statistics), statParams);
            } catch (JSONException ex) {
               ex.printStackTrace();
            }
         }

      }
   }

   private void c() {
      if($blinject != null && $blinject.isSupport("c.()V")) {
         $blinject.ralvodor$inject("c.()V", new Object[]{this});
      }

   }

   private void a(String openid) {
      if($blinject != null && $blinject.isSupport("a.(Ljava/lang/String;)V")) {
         $blinject.ralvodor$inject("a.(Ljava/lang/String;)V", new Object[]{this, openid});
      } else {
         LogUtil.log("进入信息监控，新版=" + this.adapter.kindergartenBean.useNewInfo());
         Intent i = new Intent();
         // With the new info flag set, the statement screen opens until the preference keyed by
         // TO_INFORMATION_STATEMENT plus kindergarten id plus openid is true, so the check is
         // tracked per kindergarten and user; only the direct path to the monitoring screen logs
         // the page-view event.
         if(this.adapter.kindergartenBean.useNewInfo()) {
            boolean isUserChecked = SharedPrefs.getBoolean("TO_INFORMATION_STATEMENT" + this.adapter.classInfo.kindergartenid + openid, false);
            if(!isUserChecked) {
               i.setClass(this.getContext(), InformationMonitoringStatementAty.class);
            } else {
               i.setClass(this.getContext(), InformationMonitoringAty.class);
               UmengUtils.onEvent(this.getContext(), this.getContext().getString(R.string.event_information_monitoring_pv_uv_count));
            }

            i.putExtra("kid", this.adapter.classInfo.kindergartenid);
            i.putExtra("INFORMATION_MONITORING_AUDITOPEN", this.adapter.auditOpen);
            IntentUtils.startForResult(this.adapter.activity, i, 888);
         } else {
            // Otherwise the list screen opens with style -2, where the timeline path uses -1.
            i.setClass(this.getContext(), ClassResultListActivity.class);
            i.putExtra("style", -2);
            i.putExtra("classInfo", this.adapter.classInfo);
            IntentUtils.startForResult(this.adapter.activity, i, 888);
         }

         // The badge is marked read on both paths, after the screen has been started.
         InspectorBadge.markRead(this.adapter.inspectorBadgeKey, this.adapter.inspectorBadgeValue);
      }
   }

   private void d() {
      if($blinject != null && $blinject.isSupport("d.()V")) {
         $blinject.ralvodor$inject("d.()V", new Object[]{this});
      } else {
         String recruitType = this.getContext().getString(R.string.home_manage_type_recruit);
         int isShowRecruit = 0;
         // Scans every manager entry and keeps the value of the last one whose type text matches
         // the recruit string; with no match it stays 0 and the plain website opens.
         Iterator iterator = this.adapter.managers.iterator();

         while(iterator.hasNext()) {
            KindergartenParseBean.Manager manager = (KindergartenParseBean.Manager)iterator.next();
            if(manager.type.equals(recruitType)) {
               isShowRecruit = manager.value;
            }
         }

         // Value 1 opens the class website screen; the recruit URL, map and title are added only
         // when the stored recruit status is 1, and otherwise that screen gets just the ids, name
         // and flag.
         if(isShowRecruit == 1) {
            Intent intent = new Intent(this.getContext(), ClassWebsiteActivity.class);
            intent.putExtra("kidcard", this.adapter.classInfo.kindergartenid);
            intent.putExtra("classNameCard", this.adapter.classInfo.kindergartenname);
            intent.putExtra("recruit", isShowRecruit);
            intent.putExtra("unique_id", this.adapter.kindergartenBean.unique_id);
            int recruitMode = SharedPrefs.getInt("MANAGER_ITEM_RECRUIT_STATUS", 0);
            if(recruitMode == 1) {
               String openid = SharedPrefs.getString("openid", "");
               String accesstoken = SharedPrefs.getString("accesstoken", "");
               String url = AppUtils2.getString(this.getContext(), "REQUEST_ECARD_STUDENT");
               url = url + "?kid=" + this.adapter.classInfo.kindergartenid + "&openid=" + openid + "&accesstoken=" + accesstoken;
               HashMap map = new HashMap();
               map.put("openid", openid);
               map.put("accesstoken", accesstoken);
               map.put("kid", this.adapter.classInfo.kindergartenid);
               intent.putExtra("recruit_url", url);
               intent.putExtra("recruit_map", map);
               intent.putExtra("recruit_title", this.adapter.classInfo.kindergartenname + "招生");
            }

            IntentUtils.start(this.getContext(), intent);
         } else {
            String kindergartenid = this.adapter.classInfo.kindergartenid;
            String websiteUrl = AppUtils2.getString(this.getContext(), "kinder_website");
            String accesstoken = SharedPrefs.getString("accesstoken", "");
            String openid = SharedPrefs.getString("openid", "");
            // The website URL is filled with the access token, openid and kindergarten id, in that
            // order.
            String pageUrl = String.format("%s?accesstoken=%s&openid=%s&kid=%s", new Object[]{websiteUrl, accesstoken, openid, kindergartenid});
            HashMap map = new HashMap();
            map.put("openid", openid);
            map.put("accesstoken", accesstoken);
            map.put("kid", kindergartenid);
            WebLauncher.openWeb(this.getContext(), pageUrl, false, true, map);
         }
      }

   }
}
