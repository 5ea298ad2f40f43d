/*
 * Saves friendship-apply messages with the xUtils database library and reads back the unread ones
 * for one openid. Unread means an isRead column of 0. markAllApplyRead reuses the unread query,
 * sets each bean to 1 and saves it through saveFriendShipApply, and countUnreadApplies counts with
 * the same filter. Every call opens its handle with DbUtils.create(context), and failures are
 * printed or logged, never thrown.
 */
package com.ralvodor.util;

import android.content.Context;

import com.ralvodor.bean.FriendShipApplyMsgBean;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class FriendShipApplyDbUtil {

    public static void saveFriendShipApply(Context context, FriendShipApplyMsgBean msgBean) {
        try {
            // saveOrUpdate inserts a new row or updates the row already stored for this bean; a
            // DbException is only printed.
            com.lidroid.xutils.DbUtils.create(context).saveOrUpdate(msgBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public static List<FriendShipApplyMsgBean> queryUnreadApplies(Context context, String clsOpenId) {
        List<FriendShipApplyMsgBean> dbModels = null;
        try {
            // Both conditions must hold: isRead = 0 and openid equal to clsOpenId.
            com.lidroid.xutils.db.sqlite.Selector sql = com.lidroid.xutils.db.sqlite.Selector.from(FriendShipApplyMsgBean.class)
                    .where("isRead", "=", 0)
                    .and("openid", "=", clsOpenId);
            dbModels = com.lidroid.xutils.DbUtils.create(context).findAll(sql);
        } catch (DbException e) {
            LogUtil.printException("", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the query throws.
        return dbModels;
    }
    public static void markAllApplyRead(Context context, String clsOpenId) {
        try {
            // A failed query gives null, which ClickGuard.isEmpty is asked about before the loop.
            List<FriendShipApplyMsgBean> applies = queryUnreadApplies(context, clsOpenId);
            if (!ClickGuard.isEmpty(applies)) {
                for (FriendShipApplyMsgBean bean : applies) {
                    bean.isRead = 1;//是否已读，0未读，1已读
                    // Each bean is saved on its own, so an error on one leaves the earlier ones
                    // already marked read.
                    saveFriendShipApply(context, bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static int countUnreadApplies(Context context, String clsOpenId) {
        long count = 0;
        try {
            com.lidroid.xutils.db.sqlite.Selector sql = com.lidroid.xutils.db.sqlite.Selector.from(FriendShipApplyMsgBean.class)
                    .where("isRead", "=", 0)
                    .and("openid", "=", clsOpenId);
            // Same filter as queryUnreadApplies, so the count matches the list it returns.
            count = com.lidroid.xutils.DbUtils.create(context).count(sql);
        } catch (DbException e) {
            LogUtil.printException("", e);
            // A DbException gives 0; any other exception also ends with 0, since count is
            // unchanged.
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The long count is narrowed to int by the cast.
        return (int)count;
    }
}
