/*
 * Keeps a short history of searched keywords in a local database through xUtils DbUtils, capped at
 * eight rows ordered by creation time. Saving first checks the row count; when eight are stored,
 * it uses the ascending query to find and delete the oldest row before inserting. Every method
 * logs and swallows exceptions instead of throwing.
 */
package com.ralvodor.module.timeline_search;

import android.content.Context;

import com.ralvodor.bean.TimelineKeywordBean;
import com.ralvodor.util.ClickGuard;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class KeywordHistoryHelper {
    /** 保存查询的关键词，已有8条时先删除最早的一条 */
    public static void saveKeyword(Context context, String keyword){
        try {
            long count = DbUtils.create(context).count(TimelineKeywordBean.class);
            if(count < 8){
                DbUtils.create(context).saveOrUpdate(new TimelineKeywordBean(keyword, System.currentTimeMillis()));
            }else {
                // reverse is false, so the list is ascending and index 0 is the oldest entry; with
                // times 100 to 800, the row at 100 is deleted.
                List<TimelineKeywordBean> list = queryKeywords(context, false);
                if(!ClickGuard.isEmpty(list)){
                    DbUtils.create(context).delete(list.get(0));
                }
                DbUtils.create(context).saveOrUpdate(new TimelineKeywordBean(keyword, System.currentTimeMillis()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /** 查询最多8条搜索记录，按创建时间排序，reverse为true时降序 */
    public static List<TimelineKeywordBean> queryKeywords(Context context, boolean reverse){
        try {
            Selector selector = Selector.from(TimelineKeywordBean.class)
                    .orderBy("creatTime", reverse).limit(8);
            return DbUtils.create(context).findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get null rather than a list on failure.
        return null;
    }

    /** 移除搜索记录 */
    public static void removeKeyword(Context context, String keyword){
        try {
            // Deletes by the keyword string, so the keyword serves as the row's id.
            DbUtils.create(context).deleteById(TimelineKeywordBean.class, keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 清空搜索记录 */
    public static void clearKeywords(Context context){
        try {
            DbUtils.create(context).deleteAll(TimelineKeywordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
