/*
 * Takes over uncaught exceptions for the whole process, records them through ErrorReporter, shows
 * a toast on a helper thread and emails the report text from another thread, then waits two
 * seconds and kills the process. init must run first: it saves the previous default handler and
 * installs this one. A crash timestamp and counter kept in SharedPrefs let crashes that repeat
 * within five seconds fall back to the saved handler. setVideoInfo adds upload details to the
 * extras map that goes into each report.
 */
package com.ralvodor.util;

import android.content.Context;
import android.os.Looper;

import com.ralvodor.bean.LogVideoInfo;
import com.ralvodor.util.email.MailSender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.data.prefs.SharedPrefs;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String CRASH_TAG = "RalvodorCrashhandler";
	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	// 程序的Context对象
	private Context context;
	// 存储异常附加信息
	private Map<String, String> extras = new HashMap<String, String>();;
	// 日期格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");
	private final String reportFileName;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
		reportFileName = "report.txt";
	}

	/** 获取CrashHandler实例,单例模式 */
	public static CrashHandler getInstance() {

		return INSTANCE;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		// The context is only stored here; handleException receives it as a parameter.
		this.context = context;
		// The previous handler is saved before replacing it so that uncaughtException can still
		// delegate to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The saved handler is used only when handleException returns false and a saved handler
		// exists; otherwise the process is killed, even when handling failed but no saved handler
		// was present.
		if (!handleException(true, ex, context) && defaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Gives the toast and mail threads about two seconds to run before the process is
				// killed.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	public boolean handleException(boolean sendReport, Throwable ex, Context context) {
		// The time of the previous crash is stored as a string; "0" means no crash has been
		// recorded yet.
		long lastTime = ColorUtils.toLong(SharedPrefs.getString(CRASH_TAG, "0"));
		long currentTime = System.currentTimeMillis();

		int sendCount = SharedPrefs.getInt(CRASH_TAG + "time", 0);
		// The current time is written before any check, so the next crash always compares against
		// this one.
		SharedPrefs.putString(CRASH_TAG, currentTime + "");

		// 5秒内连续崩溃达到次数上限时交给系统默认处理器
		if (lastTime != 0 && currentTime - lastTime < (5 * 1000) && sendCount >= 2) {
			// For example, if the last crash was at 10000 ms, this one is at 12000 ms and the
			// count is 2, the gap of 2000 is under 5000, so the count is reset and the crash goes
			// to the saved handler.
			SharedPrefs.putInt(CRASH_TAG + "time", 0);
			return false;
		}
		SharedPrefs.putInt(CRASH_TAG + "time", sendCount + 1);
		// A gap of five seconds or more, which includes the first crash, clears the counter that
		// was just incremented.
		if (currentTime - lastTime >= (5 * 1000)) {
			SharedPrefs.putInt(CRASH_TAG + "time", 0);
		}

		// The crash time and counter are already updated even when there is no exception to
		// report.
		if (ex == null) {
			return false;
		}

		LogUtil.e("AndroidRuntime", "自定义捕获异常=" + ex.toString());
		if (sendReport) {
			new Thread() {
				@Override
				public void run() {
					try {
						// This new thread has no Looper of its own, so it prepares one for the
						// toast, and loop() then keeps the thread alive.
						Looper.prepare();
						AppActivityStack.finishAll();
						ToastUtils.show("很抱歉,程序出现异常");
						Looper.loop();
					} catch (Exception e) {
					}

				}
			}.start();
		}
		// Upload details are added to extras only when setVideoInfo has set them, and they stay in
		// the map for later crashes.
		if (videoInfo != null) {
			extras.put("LogVideoInfo", "视频上传异常Log");
			extras.put("videoUrl", videoInfo.videoUrl);
			extras.put("videoResult", videoInfo.videoResult);
			extras.put("videoJobj", videoInfo.videoJobj);
			extras.put("videoClient", videoInfo.videoClient);
		}

		final String message = "视频上传异常, " + extras;
		ErrorReporter.getInstance().addLog(message, "100");
		ErrorReporter.getInstance().recordException(ex, false);
		// 发送错误报告邮件
		String backFile = ErrorReporter.getInstance().getReport(0);
		// Only the first report from ErrorReporter is mailed here, and its text is sent as the
		// message body.
		sendReportEmail(backFile);
		return true;
	}

	private LogVideoInfo videoInfo;

	public void setVideoInfo(LogVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	private void sendReportEmail(final String backFile) {
		new Thread() {
			@Override
			public void run() {
				MailSender.MailMessage message = new MailSender.MailMessage();
				message.setServerHost("smtp.qq.com");
				message.setServerPort("25");
				message.setAuth(true);

				message.setUserName("crash-sender@mail.example");
				message.setPassword("YOUR_SMTP_PASSWORD");

				message.setFromAddress("crash-sender@mail.example");
				message.setToAddress("crash-receiver@mail.example");
				message.setSubject("异常报告");
				message.setContent(backFile);
				message.setCcAddresses(new String[] {});
				message.setBccAddresses(new String[] {});
				new MailSender().send(message);
			}
		}.start();
	}

	/**
	 * Unlike sendReportEmail, this sends the report as an attachment and then deletes report 0
	 * after send returns.
	 */
	private void sendReportFileEmail(final File backFile) {
		new Thread() {
			@Override
			public void run() {
				LogUtil.log("mail", "正在发送邮件：异常报告<br/>文件列表：" + Arrays.asList(backFile));
				MailSender.MailMessage message = new MailSender.MailMessage();
				message.setServerHost("smtp.qq.com");
				message.setServerPort("25");
				message.setAuth(true);

				message.setUserName("crash-sender@mail.example");
				message.setPassword("YOUR_SMTP_PASSWORD");

				message.setFromAddress("crash-sender@mail.example");
				message.setToAddress("crash-receiver@mail.example");
				message.setSubject("异常报告");
				message.setContent("异常报告");
				message.setAttachments(new File[] { backFile });
				message.setCcAddresses(new String[] {});
				message.setBccAddresses(new String[] {});
				new MailSender().send(message);
				ErrorReporter.getInstance().deleteReport(0);

			}
		}.start();
	}

	/**
	 * All of the given files are attached to one message and deleted once send returns.
	 */
	private void sendReportFilesEmail(final File[] backFile) {
		new Thread() {
			@Override
			public void run() {
				LogUtil.log("mail", "正在发送邮件：异常报告<br/>文件列表：" + Arrays.asList(backFile));
				MailSender.MailMessage message = new MailSender.MailMessage();
				message.setServerHost("smtp.qq.com");
				message.setServerPort("25");
				message.setAuth(true);

				message.setUserName("crash-sender@mail.example");
				message.setPassword("YOUR_SMTP_PASSWORD");

				message.setFromAddress("crash-sender@mail.example");
				message.setToAddress("crash-receiver@mail.example");
				message.setSubject("异常报告");
				message.setContent("异常报告");
				message.setAttachments(backFile);
				message.setCcAddresses(new String[] {});
				message.setBccAddresses(new String[] {});
				new MailSender().send(message);
				deleteFiles(backFile);

			}
		}.start();
	}

	/**
	 * The result of delete is not checked, so a file that cannot be removed stays on disk without
	 * any error.
	 */
	private void deleteFiles(File[] backFile) {
		LogUtil.log("mail", "正在删除文件：异常报告");
		for (File file : backFile) {
			file.delete();
		}
	}
}
