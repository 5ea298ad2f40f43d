/*
 * Defines the app's shared names and numbers in one place: keys for intent extras, saved
 * preferences and statistics events, result request codes, broadcast action strings, storage
 * folder names, address prefixes and two comma-separated menu lists. Most fields are compile-time
 * constants, which Java copies into every class that reads them, so reading them never runs this
 * class's static setup and changing one requires recompiling its readers. A few fields are
 * computed or not final. The first read of one of those initializes the class, which calls
 * SharedPrefs and StorageUtils, so both must already work at that point.
 */
package com.ralvodor.constants;

import app.data.prefs.SharedPrefs;
import com.ralvodor.bean.ChatHomeSelectBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.util.StorageUtils;

/**
 * Declares no constructor and no methods, so Java supplies a public no-argument constructor;
 * everything here is reached through static access.
 */
public class AppConstants {
    //extra 常量
    public static final int REQUEST_CODE_ONE = 10001;
    /**
     * Request codes let a screen tell which launched screen a result came from, so any two used by
     * one screen must differ; the twenty request codes in this class are all distinct, ranging
     * from 100 to 10013.
     */
    public static final int REQUEST_CODE_TWO = 10002;
    public static final int REQUEST_CODE_THREE = 10003;
    public static final int REQUEST_CODE_THIRTEEN = 10013;
    /**
     * The name repeats the number, so changing the value would leave the name stating the old one.
     */
    public static final int REQUEST_CODE_3041 = 3041;
    public static final String ESSENCE_TOPIC_KEY = "COMMUNITY_ESSENCE_TOPIC";//精华话题
    public static final String COMMUNITY_INFO_KEY = "COMMUNITY_INFO";//板块信息
    public static final String COMMUNITY_PLATE_KEY = "COMMUNITY_PLATE";//话题选择板块
    public static final String BACK_STRING_KEY = "backString";//发布成功后返回首页或其他页面提示Tab对应名称
    /**
     * Key text is compared exactly, case included, so plate_id and PLATE_ID would name two
     * separate entries.
     */
    public static final String PLATE_ID_KEY = "plate_id";
    public static final String POST_ID_KEY = "post_id";
    public static final String POST_OLD_ID_KEY = "post_old_id";
    public static final String COMMUNITY_TOPIC_KEY = "COMMUNITY_TOPIC";
    public static final String COMMUNITY_REPLY_KEY = "COMMUNITY_REPLY";
    public static final String COMMUNITY_IS_NEW_KEY = "COMMUNITY_IS_NEW";
    /**
     * Holds the same text as REPLY_ID_EXTRA_KEY, so an entry stored through either constant is
     * read back through the other.
     */
    public static final String REPLY_ID_KEY = "replyid";
    public static final String COMMUNITY_SHARE_NEW_KEY = "COMMUNITY_SHARE_NEWCOMMUNITY";
    /**
     * Differs from COMMUNITY_SHARE_NEW_KEY only by the OLD_ segment in its text, so passing the
     * wrong one of the pair reads a different entry rather than the intended one.
     */
    public static final String COMMUNITY_SHARE_OLD_NEW_KEY = "COMMUNITY_SHARE_OLD_NEWCOMMUNITY";
    public static final String COMMUNITY_SHARE_URL_KEY = "COMMUNITY_SHARE_URL";
    public static final String COMMUNITY_KEY = "COMMUNITY";
    public static final String COMMUNITY_SHARE_ID_KEY = "COMMUNITY_SHARE_ID";
    public static final String COMMUNITY_SHARE_CONTENT_KEY = "COMMUNITY_SHARE_CONTENT";
    public static final String COMMUNITY_JS_PARSE_BEAN_KEY = "COMMUNITY_JSCOMMUNITYPARSEBEAN";
    public static final String COMMUNITY_JS_CLICK_KEY = "COMMUNITY_JS_CLICK";
    public static final String EXPERT_ID_KEY = "expertid";
    public static final String EXPERT_COVER_KEY = "expert_cover";
    public static final String BABY_MGMT_BABY_ID_KEY = "babymgmt_baby_id";
    public static final String EXPERT_NAME_KEY = "expert_name";
    /**
     * The trailing slash lets an identifier be appended directly, giving base plus identifier with
     * no separator to add.
     */
    public static final String TEST_SHARE_BASE_URL = "http://m.test.kidtalk.example/s/";// 分享基本URL（测试）

    //常量
    public static final String HUANXIN_LOGIN_SUCCESS_ACTION = "HUANXIN_LOGIN_SUCCESS";

    /**是否开启默认值*/
    public static final boolean DEFAULT_ENABLED = true;
    /** 通知栏开启SP*/
    public static boolean DEFAULT_FLAG_ENABLED = true;
    /**
     * Only the string value reaches storage: renaming this constant is harmless, but editing its
     * text in any way would stop the app finding values saved under the old text. The same holds
     * for every preference key in this class.
     */
    public static final String AD_IMG_URL_KEY_NAME = "AD_IMG_URL_KYE";
    public static final String AD_IMG_LAST_TIME_KEY = "AD_IMG_LAST_TIME";
    /**
     * The product is worked out in int and then widened: 1000 * 60 * 5 = 300000 milliseconds, far
     * inside the int range, so nothing overflows before the value becomes a long.
     */
    public static final long INTERVAL_5_MINUTES_MS = 1000*60*5;   //五分钟
    /** 开启直播指定的wifi*/
    public static final String LIVE_WIFI_SSID_KEY = "LIVE_WIFI_SSID";

    public static final String SHOW_SEND_KUAIXIN_KEY = "KEY_SHOW_SEND_KUAIXIN";
    public static final String SHOW_SEND_NOTICE_KEY = "KEY_SHOW_SEND_NOTICE";

    /** 客户端信息调用接口时间 */
    public static final String STATISTICS_TIME_KEY = "KEY_STATISTICS_TIMEMILLS";

    /** api*/
    public static final String SERVER_API_KEY = "SERVER_API";
    /**
     * The three API keys differ only in the digit suffix, so picking the wrong one addresses
     * another stored entry without any error.
     */
    public static final String SERVER_API2_KEY = "SERVER_API2";
    public static final String SERVER_API3_KEY = "SERVER_API3";//第三方接口

    //meta-data 常量
    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";//友盟渠道号
    /**
     * Meta-data values are looked up by name, so these texts must match the entry names declared
     * in the manifest character for character.
     */
    public static final String BUGLY_ID_KEY = "BUGLY_ID";

    //传递参数常量
    public static final String KINDERGARTEN_PARSE_BEAN_KEY = "KindergartenParseBean";

    //全局key
    public static final String LOGIN_PHONE_NUMBER_KEY = "LOGIN_PHONENUMBER";
    public static final String CHAT_HUANLIAO_USERNAME_KEY = "CHAT_HUANLIAO_USERNAME";
    public static final String CHAT_HUANLIAO_PASSWORD_KEY = "CHAT_HUANLIAO_PASSWORD";
    /**
     * Has no trailing slash, so a path joined onto it must start with one.
     */
    public static final String PIC_HOST_URL = "http://ypic.kidtalk.example";    //图片HOST地址
    /**
     * Only CAMERA_PRTSRC_DIR, APP_ROOT_DIR and TEMP_COMPRESS_DIR end with a slash; APP_ROOT_DIR +
     * name needs no separator, while APP_PIC_DIR + name or SHARE_PIC_DIR + name would run the two
     * parts together.
     */
    public static final String DCIM_CAMERA_DIR = "DCIM/Camera";
    public static final String CAMERA_PRTSRC_DIR = "Camera/Prtsrc/";
    public static final String APP_ROOT_DIR = "kidtalk/";
    public static final String APP_PIC_DIR = "kidtalkpic";
    public static final String SHARE_PIC_DIR = "SharePic";
    public static final String TEMP_COMPRESS_DIR = "tempCompress/";
    /**
     * These three already begin with the root folder name from APP_ROOT_DIR, so they are complete
     * relative paths; prefixing them with APP_ROOT_DIR would repeat that folder.
     */
    public static final String VIDEO_CACHE_DIR = "kidtalk/VideoCache";
    public static final String IMAGE_CACHE_DIR = "kidtalk/imageCache";
    public static final String MODE_IMG_DIR = "kidtalk/ModeImg";

    public static final String ACTION_KEY = "action";
    public static final String CLIENT_ID_KEY = "clientid";
    public static final String USER_NAME_KEY = "userName";
    public static final String DEVICE_ID_KEY = "deviceid";
    public static final String ACCESS_TOKEN_KEY = "accesstoken";
    public static final String OPEN_ID_KEY = "openid";
    /**
     * Same text as TITLE_PARAM_KEY, so the two constants address one and the same entry.
     */
    public static final String TITLE_KEY = "title";
    public static final String ZOOM_ENABLE_KEY = "zoomenable";
    public static final String CITY_KEY = "city";
    public static final String PROVINCE_KEY = "province";
    public static final String CNAME_KEY = "cname";
    public static final String EMAIL_KEY = "email";
    public static final String MOBILE_KEY = "mobile";
    public static final String PASSWORD_KEY = "password";
    public static final String VCODE_KEY = "vcode";
    public static final String PHOTO_KEY = "photo";
    public static final String CHECKIN_ID_KEY = "checkinid";
    public static final String NICK_KEY = "nick";
    public static final String NOTICE_ID_KEY = "noticeid";
    public static final String CLASS_ID_KEY = "classid";

    public static final String H5_PAY_KEY = "H5_PAY";
    public static final String H5_AUTO_PLAY_MEDIA_KEY = "H5_AUTO_PLAY_MEDIA";

    //推送参数键
    public static final String PAGE_KEY = "page";//当前跳转页面
    public static final String USER_NICK_TEMP_KEY = "user_nick_temp"; //昵称(临时，跳转页面传输数据用）
    public static final String USER_PHOTO_TEMP_KEY = "user_photo_temp"; //头像地址(临时，跳转页面传输数据用）

    /**
     * Every page key value starts with ST_PAGE_, keeping page names apart from the click names
     * below.
     */
    public static final String STAT_PAGE_INDEX_KEY = "ST_PAGE_INDEX";//默认首页
    public static final String STAT_PAGE_HOME_KEY = "ST_PAGE_HOME";//首页
    public static final String STAT_PAGE_CALENDAR_KEY = "ST_PAGE_CALENDAR";//日程
    public static final String STAT_PAGE_MORE_KEY = "ST_PAGE_MORE";//更多
    public static final String STAT_PAGE_MESSAGE_KEY = "ST_PAGE_MESSAGE";//消息盒子
    public static final String STAT_PAGE_MESSAGE_DETAIL_KEY = "ST_PAGE_MESSAGE_DETAIL";//消息详情
    public static final String STAT_PAGE_BIGPHOTO_KEY = "ST_PAGE_BIGPHOTO";//动态大图
    public static final String STAT_PAGE_SETTING_KEY = "ST_PAGE_SETTING";//设置
    public static final String STAT_PAGE_CONTACTLIST_KEY = "ST_PAGE_CONTACTLIST";//通讯录
    //事件点击
    public static final String CLICK_CONTACT_CARD_KEY = "CLK_CONTACT_CARD";//点击通讯录老师#1
    /**
     * Click values all start with CLK_ whatever prefix the constant name uses, so
     * CLICK_SEND_MESSAGE_KEY holds CLK_SENDMESSAGE; the value text, not the constant name, is what
     * any comparison sees.
     */
    public static final String CLICK_SEND_MESSAGE_KEY = "CLK_SENDMESSAGE";//点击发消息#2
    public static final String CLICK_SEND_SCHEDULE_KEY = "CLK_SENDSCHEDULE";//点击发日程#3
    public static final String CLICK_MESSAGE_REPLY_KEY = "CLK_MESSAGE_REPLY";//点击消息盒子回复按钮#3
    public static final String CLICK_SEND_SMS_KEY = "CLK_SENDSMS";//点击发短信#4
    public static final String CLICK_PHONE_CALL_KEY = "CLK_PHONECALL";//点击拨打电话#5
    public static final String CLICK_CONTACT_SAVE_KEY = "CLK_CONTACESAVE";//点击保存老师信息到手机通讯录#6
    public static final String CLICK_PIC_DOWNLOAD_KEY = "CLK_PICDOWNLOAD";//点击下载图片#7
    public static final String CLICK_SAVE_TO_CALENDAR_KEY = "CLK_SAVETOCALENDAR";//点击保存日程到手机日历#8
    public static final String CLICK_SCAN_CODE_JOIN_KEY = "CLK_SCANCODEJOIN";//点击扫描二维码入园
    public static final String CLICK_QRCODE_UPDATE_KEY = "CLK_QRCODEUPDATE";//点击更新园所二维码
    public static final String CLICK_61_FUNC_KEY = "CLK_61_FUNC";//点击六一功能
    public static final String CLICK_61_FUNC_CLASSES_KEY = "CLK_61_FUNC_CLASSES";//六一功能选择班级
    public static final String CLICK_61_DIALOG_KEY = "CLK_61_DIALOG";//六一功能弹出框
    /*************************************群发功能常量***************************************************/
    public static final String CLASS_NAME_KEY = "classname";
    public static final String MEMBER_ID_KEY = "memberid";
    public static final String ROLE_ID_KEY = "roleid";
    public static final String FOUR_FOUR_FOUR_KEY = "444";
    public static final String TIMELINE_ID_KEY = "timelineid";
    public static final String FORM_TYPE_KEY = "formType";//打开短信编辑页面来源
    public static final String SETUP_KINDERGARTEN_ALONE_KEY = "SETUP_KINDERGARTEN_ALONE";//是否设置园长通讯录
    /**
     * Shares its text with REPLY_ID_KEY, so a bundle cannot hold separate values under the two.
     */
    public static final String REPLY_ID_EXTRA_KEY = "replyid";

    /*通知栏*/
    public static final String UNREAD_MESS_KEY = "UNRENADMESS";//未读消息
    public static final String MESSBOX_COUNT_KEY = "MESSBOXCOUNT";//消息盒子数
    /*发布*/
    public static final String PUBLISH_TYPE_KEY = "PUBLISH_TYPE";
    public static final String TYPE_DYNAMIC_KEY = "TYPE_DONGTAI";//动态
    public static final String TYPE_TOPIC_KEY = "TYPE_HUATI";//话题
    public static final String TYPE_RECIPE_KEY = "TYPE_CAIPU";//菜谱
    public static final String TYPE_COURSE_KEY = "TYPE_KECHENG";//课程表
    public static final String TYPE_NOTICE_KEY = "TYPE_TONGZHI";//通知
    public static final String INTENT_SELECT_PUBLISH_KEY = "INTENT_SELECT_PUBLISH";
    public static final String INTENT_SELECT_VIDEO_ONLY_KEY = "INTENT_SELECT_VIDEO_ONLY";//视频百科
    public static final String PIC_NAME_KEY = "PIC_NAME";
    /*个人中心*/
    public static final String QRCODE_KEY = "qrcode";//二维码
    public static final String VIDEO_TIP_COUNT_KEY = "videotip_count";//课程提示数
    /*通讯录，群发，消息盒子，老师群发全家，通讯录编辑*/
    public static final String IS_MANAGER_KEY = "is_manager";//是院长/(后用于判断是否是老师)
    public static final String KINDERGARTEN_ID_KEY = "kindergartenid";
    /*签到*/
    public static final String K_CHECKIN_ID_KEY = "k_checkinid";
    public static final String KID_KEY = "kid";
    /*签到概览，通讯录，通讯录编辑群发界面，消息盒子*/
    public static final String KINDERGARTEN_NAME_TEMP_KEY = "kindergartennametemp";
    //微信朋友圈
    public static final String CLICK_61_WX_CIRCLE_KEY = "CLK_61_WX_CIRCLE";//61点击微信朋友圈
    public static final int REQUEST_CODE_1003 = 1003;//群发回调码
    public static final int REQUEST_CODE_1002 = 1002;//群发回调码
    public static final int REQUEST_CODE_3000 = 3000;//发布页切换园所
    /**
     * This code and the next carry the same description yet differ in value, so a result handler
     * can still tell the two launches apart.
     */
    public static final int REQUEST_CODE_888 = 888;//群发动态选园所班级
    public static final int REQUEST_CODE_999 = 999;//群发动态选园所班级
    public static final int REQUEST_CODE_5001 = 5001;
    public static final int REQUEST_CODE_5002 = 5002;
    public static final int REQUEST_CODE_1011 = 1011;
    public static final int REQUEST_CODE_1012 = 1012;
    public static final int REQUEST_CODE_1013 = 1013;
    /*************************************签到常量***************************************************/
    public static final String TS_CHECKIN_ID_KEY="ts_checkinid";
    public static final String TS_TIMELINE_ID_KEY="ts_timelineid";
    /*************************************发布常量***************************************************/
    public static final String ACTION_PUBLISH_VIEW_PROGRESS_UPDATE = "android.ralvodor.publishdetail.viewprogressUpdate";
    public static final String ACTION_PUBLISH_VIEW_UPDATE = "android.ralvodor.publishdetail.viewUpdate";
    public static final String ACTION_PUBLISH_PAUSE = "android.ralvodor.publishdetail.pause";
    public static final String ACTION_PUBLISH_CANCEL = "android.ralvodor.publishdetail.cancel";
    public static final String ACTION_PUBLISH_RESTART = "android.ralvodor.publishdetail.restart";
    public static final String ACTION_PUBLISH_END_UPDATE = "android.ralvodor.publishdetail.ENDUPDATE";

    public static final String EXPRESSION_FIRST_KEY = "ExpressionFirst";//表情第一次点击
    public static final String ADD_TO_BABY_MEMORY_FIRST_KEY = "addto_babymemory_first";//添加到宝贝档案第一次点击
    public static final String HUATI_PAGE_SELECT_FIRST_KEY = "huati_page_select_first";//话题页配置选择板块类型第一次点击
    public static final String NOTI_CHAT_MESSAGE_CLEAR_KEY = "noti_chatmessage_clear";
    public static final String CLIENT_RESTART_CTIME_KEY = "client_restart_ctime";
    public static final String CLIENT_RESTART_CONTACT_KEY = "client_restart_contact";
    /**
     * Worked out in int before widening to long: 10 * 1024 * 1024 = 10485760 bytes, below the int
     * limit of 2147483647; a product past that limit written the same way would overflow before
     * widening.
     */
    public static final long TEN_MEGABYTES_BYTES = 10*1024*1024;//十兆（字节）

    public static final String CACHE_RECOMMEND_MEMBER_KEY = "cache_recommend_member";

    /**
     * Both prefixes end with a slash, so a path is appended without adding one, and a startsWith
     * test against either matches only addresses written with that exact scheme text.
     */
    public static final String BABYWEB_SCHEME_PREFIX = "babyweb://com.ralvodor/";
    public static final String APP_SCHEME_PREFIX = "kidtalk://";
    public static final String FIRST_DISPLAY_FLOAT_VIEW_KEY = "firstDisplayFloatView";
    public static final String IM_USER_LIST_KEY = "im_user_list_string";
    public static final String MANAGE_OPTION_FIRST_KEY = "manageOptionFirst";
    public static final String MODE_LAST_TIME_KEY = "modeLastTime";
    public static final String BLUR_URI_KEY = "blur_uri";
    public static final String VIDEO_DEFINITION_KEY = "video_definition";
    public static final String CLK_TIME_ALBUM_UPLOAD_KEY = "CLK_TIME_ABLUM_UPLOAD";

    public static final String IS_SOCIAL_KEY = "is_social";
    public static final String QUICK_REPLY_CONTENT_KEY = "quickReplyContent";
    public static final String QUICK_REPLY_IMAGES_KEY = "quickReplyImages";

    public static final String DO_NOT_LOAD_THE_LAST_KEY = "DO_NOT_LOAD_THE_LAST";
    public static final String FREECALL_BUGFIX_KEY = "neadLoginNewVersion-freecall-bugfix-again";
    /**
     * Holds different text from BACK_STRING_KEY, so the two name separate entries and a value put
     * under one is not found under the other.
     */
    public static final String BACK_STRING_ALT_KEY = "KEY_BACKSTRING";
    public static final String CLK_CHANGE_CLASS_KEY = "CLK_CHANGE_CLASS";
    public static final String CLK_TRND_QUICK_REPLY_KEY = "CLK_TRND_QUICK_REPLY";
    public static final String CLK_SUBSCRIBE_MESSAGE_KEY = "CLK_SUBSCRIBE_MESSAGE";
    /**
     * CLK_PUBLISH_MULTI_VIDEO and CLK_PUBLISH_MULTI_TXT differ from CLK_PUBLISH_VIDEO and
     * CLK_PUBLISH_TXT only by MULTI_ in their text, which keeps the events of the two groups
     * apart.
     */
    public static final String CLK_PUBLISH_MULTI_NEXT_KEY = "CLK_PUBLISH_MULTI_NEXT";
    public static final String CLK_PUBLISH_MULTI_VIDEO_KEY = "CLK_PUBLISH_MULTI_VIDEO";
    public static final String CLK_PUBLISH_MULTI_TXT_KEY = "CLK_PUBLISH_MULTI_TXT";
    public static final String CLK_PUBLISH_BTN_KEY = "CLK_PUBLISH_BTN";
    public static final String CLK_PUBLISH_VIDEO_KEY = "CLK_PUBLISH_VIDEO";
    public static final String CLK_PUBLISH_TXT_KEY = "CLK_PUBLISH_TXT";

    public static final int REQUEST_CODE_1014 = 1014;

    /**
     * Only the array reference is final: any code can replace an element, and every reader then
     * sees the change. Because an array is not a compile-time constant, reading this field also
     * initializes the class. The four class literals sit in the order shown.
     */
    public static final Class[] PARSE_BEAN_CLASSES = {
            ChatHomeSelectBean.class,
            ClassAndCommunityMessageBean.class,
            MpQrBtnBean.class,
            PublicMessageBean.class};

    public static final String TEACHER_DB_NAME = "kidtalk_teacher.db";//老师端DB文件名
    public static final String FREE_CALL_DETAIL_KEY = "FREE_CALL_DETAIL";//赠送通话时长（m）
    public static final String FREE_CALL_NUMBER_KEY = "FREE_CALL_NUMBER";//赠送通话条数
    /**
     *宝宝档案key
     */
    public static final String BABY_MEMORY_ACTIVITY_KEY="ATY_BABYMEMORY";//宝宝档案
    public static final String PROMOTION_LOGIN_TIME_KEY="MYBEIMIAO_LOGIN_TIME";
    //当前登录 openid
    public static final String PROMOTION_LOGIN_OPEN_ID_KEY="MYBEIMIAO_LOGIN_OPENID";
    //园长群发点击按钮抽奖的URL
    public static final String PROMOTION_TEACHER_URL="http://wx.kidtalk.example/promo/teacher.html";
    //园长 应用中心的promotion功能红点是否点击过
    public static final String PROMOTION_RED_POINT_CLICKED_KEY = "BEIMIAO_RED_POINT_HAS_CLICK";
    // 扫描二维码登录
    public static final String SN_KEY = "KEY_SN";
    public static final String SN_TOKEN_KEY = "KEY_SNTOKEN";
    public static final String CAMERA_KEY = "CAMERA";
    //直播常量
    public static final int REQUEST_CODE_100 = 100;//直播回传code
    /**
     * The stored text starts with a lower-case l, unlike the other LIVE_ keys, and lookups compare
     * exactly, so it has to be reproduced letter for letter.
     */
    public static final String LIVE_SETTING_FROM_KEY = "lIVE_SETTING_FROM";
    public static final String LIVE_KINDERGARTEN_ID_KEY = "LIVE_KINDERGARTENID";
    public static final String LIVE_CLASS_ID_KEY = "LIVE_CLASSID";
    public static final String LIVE_SELECT_CLASS_BEAN_KEY = "LIVE_SELECT_CLASS_BEAN";

    /**草稿箱 标记是否 删除缓存**/
    public static final String OUT_BOX_PUBLISH_DELETE_CACHE_KEY = "OUT_BOX_PUBLISH_DELETE_CACHE";
    /**是否将班级未读时光置顶**/
    public static final String SHOW_UNREAD_CLASS_MESSAGE_KEY = "SHOW_UNREAD_CLASS_MESSAGE";
    /**
     * 标记聊天首页是否显示了引导
     */
    public static final String CHAT_HOME_GUIDE_SHOWN_KEY = "CHAT_HOME_GUIDE_HAS_SHOW";
    /**
     * 标记用户首页是否显示了首页配置的引导
     */
    public static final String USER_HOME_GUIDE_SHOWN_KEY = "USER_HOME_GUIDE_HAS_SHOW";
    /**
     * 班级空间是否显示引导
     */
    public static final String CLASS_HOME_GUIDE_SHOWN_KEY = "CLASS_HOME_GUIDE_HAS_SHOW";
    /**
     * 预约活动——>好习惯是否显示引导
     */
    public static final String CLASS_HOME_GOOD_HABIT_GUIDE_SHOWN_KEY = "CLASS_HOME_GOOD_HABIT_GUIDE_HAS_SHOW";
    /**
     * 从红点跳转班级空间，是否显示班级空间引导
     */
    public static final String CAN_SHOW_CLASS_HOME_GUIDE_KEY = "CAN_SHOW_CLASS_HOME_GUIDE";
    /**
     * 是否显示好习惯引导
     */
    public static final String GOOD_HABIT_GUIDE_SHOWN_KEY = "GOOD_HABIT_GUIDE_HAS_SHOW";
    /**
     * 聊天首页是否点过一键打卡按钮
     */
    public static final String CHAT_HOME_DAKA_KEY = "CHATHOME_DAKA";
    /**
     * 模板ID
     */
    public static final String TEMPLATE_ID_KEY = "templateid";
    /**
     * 打开打卡任务界面
     */
    public static final String HABIT_TASK_KEY = "HABIT_TASK";

    /**
     * 老师端openID
     */
    public static final String TEACHER_ANDROID_APP_ID="kidtalk-teacher-android";//老师端-安卓-
    public static final int REQUEST_CODE_300=300;
    public static final int INT_ZERO = 0;

    /**
     * 海报展示
     */
    public static final String POSTER_TEMPLATE_PARSE_BEAN_KEY="posterTemplateParseBean";
    public static final String TEMPLATE_LIST_KEY="templateList";
    public static final String CHECKIN_KEY = "checkin";
    /**
     * 长图动态选中项
     */
    public static final String SELECTED_TIMESTAMP_KEY = "SELECTED_TIMESTAMP";
    public static final String FIRST_TIMELINE_TIMESTAMP_KEY = "FIRST_TIMELINE_TIMESTAMP";
    public static final String GLOBAL_NAME_KEY = "globalname";
    public static final String SELECT_MODE_KEY = "select_mode";
    public static final String SELECT_CANCEL_KEY = "select_cancel";
    public static final String SELECT_IMAGE_MAX_KEY = "select_image_max";
    public static final String SELECT_IMAGES_KEY = "selectImages";
    public static final String IS_DIALOG_KEY = "isDialog";
    public static final String SELECT_IMAGES_PREVIEW_MODE_KEY = "SELECT_IMAGES_PRIVEW_MODE";
    /**
     * Generic keys such as type and id hold only one value each per bundle or map, so two features
     * putting different data under the same generic key in one bundle would overwrite each other.
     */
    public static final String TYPE_KEY = "type";
    public static final String ID_KEY = "id";
    public static final String TIMELINE_KEY = "timeline";
    public static final String SOCIAL_KEY = "social";
    public static final String TIME_ALBUM_KEY = "timeAlbum";

    //消息盒子
    public static final String CLASS_KEY = "Class";
    public static final String CLASS_HOME_KEY = "ClassHome";
    public static final String AD_CLICKED_KEY = "HAS_CLICK_AD";
    /**免费通话点击过SP**/
    public static final String FREE_CALL_CLICKED_KEY = "FREE_CALL_HAS_CLICK";
    /**认证老师弹窗SP**/
    public static final String CERTIFIED_TEACHER_KEY = "CERTIFIED_TEACHER";
    /**免费通话发送广播**/
    public static final String FREE_CALL_ACTION_KEY = "FREE_CALL_ACTION";
    /**隐私政策**/
    public static final String PRIVACY_ENABLED_KEY = "com.ralvodor.privacy.KEY_PRIVACY_ENABLED";
    /**习惯任务id**/
    public final static String HABIT_TASK_ID_KEY = "HABIT_TASKID";
    /** 习惯模板id **/
    public final static String HABIT_TEMPLATE_ID_KEY = "HABIT_TEMPLATEID";
    /** 打卡记录id **/
    public final static String HABIT_RECORD_ID_KEY = "HABIT_RECORDID";
    /**社区-话题首页上新Tab点击SP**/
    public static final String TOPIC_DETAIL_TAB_NEW_EAT_KEY = "TOPIC_DETAIL_TAB_NEWEAT";
    /**安全中心，手机认证，用户最后一次退出页面的时间**/
    public static final String PHONE_VERIFICATION_LAST_EXIT_TIME_KEY = "PHONE_VERIFICATION_LAST_TIME_EXIT";
    /**安全中心，手机认证剩余倒计时**/
    public static final String PHONE_VERIFICATION_REMAIN_TIME_KEY = "PHONE_VERIFICATION_REMAIN_TIME";

    public static final int REQUEST_CODE_1000 = 1000;
    // 显示新手引导相关
    public static final String SHOW_APP_GUIDE_FLAG_KEY  = "SHOW_APP_GUIDE_FLAG_1";
    /**
     * Comma-separated with no spaces: splitting on a comma yields eight keys here and ten in the
     * teacher list below; seven keys appear in both lists, in different orders.
     */
    public static final String BABY_ROLE_MENU_KEYS = "baby,attendance,notify,payment,habit,rank,babyvideo,aibeitong";
    public static final String TEACHER_ROLE_MENU_KEYS = "teacher,monitor,notify,publicity,rank,attendance,payment,babyvideo,habit,aibeitong";
    /** 是否弹过移动中心的提示**/
    public static final String NOTIFICATION_MOVE_TIP_SHOWN_KEY = "HAS_SHOW_NOTIFICATION_MOVE_TIP";
    // APP安装包地址
    public static final String PARENT_APK_URL = StorageUtils.getBasePath() + "/parent/kidtalk.apk";
    /**
     * Both package paths are built once, while the class initializes, by appending to
     * StorageUtils.getBasePath(); a base path that changes later is not picked up. The parent path
     * goes through a parent folder, while this one sits directly under the base.
     */
    public static final String TEACHER_APK_URL = StorageUtils.getBasePath() + "/kidtalkteacher.apk";
    /**园所缴费状态SP；0：未缴费 1：已缴费**/
    public static final String MANAGER_ITEM_FEES_STATUS_KEY = "MANAGER_ITEM_FEES_STATUS";
    /**园所招生状态SP；0：改善中 1：火热招生**/
    public static final String MANAGER_ITEM_RECRUIT_STATUS_KEY = "MANAGER_ITEM_RECRUIT_STATUS";

    // 媒体 选择器 回调
    public static final String MEDIA_SELECT_IMAGE_EVENT_BUS_KEY = "MEDIA_SELECT_IMAGE_EVENTBUS";

    public static final String DEBUG_LOG_SWITCH_KEY = "key_debug_log_switch";
    public static final String H5_MANAGER_FORWARD_CONTENT_KEY = "H5_MANAGER_FORWARD_CONTENT";

    public static final String H5_IMG_VIEWER_KEY = "H5_IMG_VIEWER";
    /**
     * Starts with a slash, so it joins cleanly onto a base without a trailing slash and doubles
     * the slash on a base that has one.
     */
    public static final String H5_ICON_FONT_PATH = "/h5_icon_font";
    public static final String H5_TTF_URL_KEY = "H5_TTF_URL";
    public static final String WEB_VIEW_PARAM_KEY = "WebViewParm";

    public static final int REQUEST_CODE_500 = 500;
    public static final String TO_INFORMATION_STATEMENT_KEY = "TO_INFORMATION_STATEMENT";
    public static final String FROM_SETTING_ACTIVITY_KEY = "FROM_SETTING_ACTIVITY";
    public static final String KEYWORDS_EVENT_KEY = "KEYWORDS_EVENT";
    public static final String AUDIT_OPEN_KEY = "auditOpen";
    public static final String AUDIT_MOBILE_KEY = "auditMobile";
    public static final String AUDIT_NAME_KEY = "auditName";
    public static final String STATISTIC_KEY = "statistic";
    public static final String INFORMATION_MONITORING_AUDIT_OPEN_KEY = "INFORMATION_MONITORING_AUDITOPEN";
    public static final String INFORMATION_MONITORING_KEY = "INFORMATIONMONITORING";
    public static final String LOCAL_H5_URL_KEY = "LOCAL_H5_URL";
    public static final String OFFLINE_PUSH_DATA_KEY = "OFFLINE_PUSH_DATA";
    public static final String MINI_PROGRAM_SHOW_URL_KEY = "MINI_PROGRAGM_SHOW_URL";

    /**
     * Built once, at class initialization, by appending the stored openid (read with the same text
     * as OPEN_ID_KEY) to a fixed prefix; with openid abc the two keys become OUTBOX_COOUNTabc and
     * OUTBOX_DETAIL_abc. A later change of the stored openid does not update them unless code
     * reassigns these non-final fields.
     */
    public static String OUTBOX_COUNT_KEY = "OUTBOX_COOUNT" + SharedPrefs.getString("openid", "");
    /**
     * Puts an underscore before the openid where the count key does not, and the two prefixes
     * already differ at their eighth character, so the count and detail keys never coincide.
     */
    public static String OUTBOX_DETAIL_KEY = "OUTBOX_DETAIL_" + SharedPrefs.getString("openid", "");

    /** 当前会话类型 **/
    public static String CHAT_TYPE_KEY = "chatType";
    /** 当前会话 userId **/
    public static String USER_ID_KEY = "userId";
    /** 当前会话 groupId **/
    public static String GROUP_ID_KEY = "groupId";
    /**
     * These session keys, like those at the end of the class, are not final, so they are not
     * compile-time constants: readers fetch the current value at run time, reading any of them
     * initializes this class, and an assignment changes the key for every later reader.
     */
    public static String TARGET_ID_KEY = "targetid";

    public static String MAP_PARAMS_KEY = "mapParams";

    public static String URL_KEY = "url";
    /**
     * Shares its text with TITLE_KEY; unlike that constant it is not final, so reassigning it
     * would split the two apart.
     */
    public static String TITLE_PARAM_KEY = "title";
    public static String IMAGE_KEY = "image";
    public static String CONTENT_KEY = "content";
    public static String TYPE_INT_KEY = "typeInt";

}
