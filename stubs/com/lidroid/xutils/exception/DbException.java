// Stand-in for xUtils 2 DbUtils (com.lidroid.xutils), which no registry serves: stores objects as rows in SQLite.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
