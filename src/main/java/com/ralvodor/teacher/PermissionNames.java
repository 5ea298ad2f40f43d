package com.ralvodor.teacher;

/**
 * 自定义的权限
 */
public final class PermissionNames {
	
	// 推送权限
	public static final class PushPermissions {
	    // 个推服务权限
	    public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.ralvodor.teacher";
	    
	    // 渠道推送服务权限
	    public static final String MIPUSH_RECEIVE_PERMISSION = "com.ralvodor.teacher.permission.MIPUSH_RECEIVE";

	    /**
	     * Every name here embeds the application id com.ralvodor.teacher, so these strings stay
	     * tied to that id.
	     */
	    public static final String PROCESS_PUSH_MSG_PERMISSION = "com.ralvodor.teacher.permission.PROCESS_PUSH_MSG";
	    
	    public static final String PUSH_PROVIDER_PERMISSION = "com.ralvodor.teacher.permission.PUSH_PROVIDER";

	    public static final String PUSH_WRITE_PROVIDER_PERMISSION = "com.ralvodor.teacher.permission.PUSH_WRITE_PROVIDER";
	}
}
