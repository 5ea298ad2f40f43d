// Stand-in for xUtils 2 DbUtils (com.lidroid.xutils), which no registry serves: stores objects as rows in SQLite.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private final WhereBuilder where = new WhereBuilder();
	private String orderBy;
	private int limit = -1;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Selector where(String column, String op, Object value) {
		where.append(null, column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where.append("AND", column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		if (!column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("bad column: " + column);
		}
		orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getLimit() {
		return limit < 0 ? null : offset > 0 ? offset + "," + limit : String.valueOf(limit);
	}

	private int offset;

	/** Skips the first count rows (with a limit). */
	public Selector offset(int count) {
		this.offset = count;
		return this;
	}
}
