package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

/**
 * Plain serializable data holder. Every value, counts and times included, is kept as a string and
 * must be converted where it is used.
 */
public class RadioBean implements Serializable{
    
    public static volatile BLRalvoDorInject $blinject;
    /** Serialization ID */
    private static final long serialVersionUID = -7066171377359384276L;
    /** checkinid 班级位置id */  
    public String  checkinid;
    /** classid 班级id */
    public String classid;
    /** nick 老师昵称*/
    public String nick;
    /** role 老师类型班妈，班爸，带班老师*/
    public String role;
    /** roleid 用户id */
    public String roleid;
    /** title广播标题 */
    public String title;
    /** content广播内容 */
    public String content;
    /** topstart 置顶起始时间 */
    public String topstart;
    /** topend 置顶结束时间 */
    public String topend;
    /** views 浏览次数 */
    public String views;
    /** replys 回复次数 */
    public String replys;
    /** datetime 时间 */
    public String datetime;
    /** photo 照片链接*/
    public String photo;
    /** kindergartenid 园所id */
    public String kindergartenid;
    /** createdatetime  广播创建时间 */
    public String createdatetime;
    /** calendarid 日历id */
    public String calendarid;
    
}
