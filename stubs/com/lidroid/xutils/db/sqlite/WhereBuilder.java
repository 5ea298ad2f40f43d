// Stand-in for xUtils 2 DbUtils (com.lidroid.xutils), which no registry serves: stores objects as rows in SQLite.
// A WHERE clause whose values are kept apart as bound parameters; column names must be plain identifiers and
// operators one of a fixed set.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "like", "LIKE");

	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return append("AND", column, op, value);
	}

	WhereBuilder append(String join, String column, String op, Object value) {
		if (!column.matches("[A-Za-z_][A-Za-z0-9_]*") || !OPERATORS.contains(op)) {
			throw new IllegalArgumentException("bad condition: " + column + " " + op);
		}
		if (clause.length() > 0) {
			clause.append(' ').append(join == null ? "AND" : join).append(' ');
		}
		if (value == null) {
			clause.append('"').append(column).append('"').append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			clause.append('"').append(column).append("\" ").append(op).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	public String getClause() {
		return clause.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
