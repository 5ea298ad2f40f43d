package com.ralvodor.util.email;

import android.util.Log;

import java.io.File;
import java.util.Arrays;

/**
 * Sends an error report. This build has no mail relay, so a report goes to the device log
 * (tag MailSender) with its subject, receiver, text and attached file names.
 */
public class MailSender {
	private static final String TAG = "MailSender";

	public boolean send(MailMessage message) {
		if (message == null) {
			return false;
		}
		Log.w(TAG, "report to " + message.toAddress + ": " + message.subject + "\n" + message.content
				+ (message.attachments == null ? "" : "\nfiles: " + Arrays.asList(message.attachments)));
		return true;
	}

	/** A report: where it goes and what it says. */
	public static class MailMessage {
		private String serverHost;
		private String serverPort;
		private boolean auth;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String subject;
		private String content;
		private File[] attachments;
		private String[] ccAddresses;
		private String[] bccAddresses;

		public void setServerHost(String serverHost) {
			this.serverHost = serverHost;
		}

		public void setServerPort(String serverPort) {
			this.serverPort = serverPort;
		}

		public void setAuth(boolean auth) {
			this.auth = auth;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setAttachments(File[] attachments) {
			this.attachments = attachments;
		}

		public void setCcAddresses(String[] ccAddresses) {
			this.ccAddresses = ccAddresses;
		}

		public void setBccAddresses(String[] bccAddresses) {
			this.bccAddresses = bccAddresses;
		}
	}
}
