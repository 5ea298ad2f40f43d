// Stand-in for xUtils 2 DbUtils (com.lidroid.xutils), which no registry serves: stores objects as rows in SQLite.
// Each class is a table (its name with dots as underscores) whose columns are the object's plain fields
// (strings, numbers, booleans). The key is the field marked @Id, else a field named id or _id; an int or long
// key is given by SQLite when it is 0. Every value goes into the SQL as a bound parameter.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getApplicationContext().getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null) {
			context.getApplicationContext().getDatabasePath(DB_NAME).getParentFile().mkdirs();
			dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	/** Inserts the object; a generated key is written back to it. */
	public synchronized void save(Object entity) throws DbException {
		Table table = table(entity.getClass());
		insert(table, entity, false);
	}

	/** Inserts the object, or replaces the row with the same key. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		insert(table, entity, true);
	}

	/** Updates the given columns (all when none are given) of the row with the object's key. */
	public synchronized void update(Object entity, String... columns) throws DbException {
		Table table = table(entity.getClass());
		update(entity, WhereBuilder.b(table.id.getName(), "=", table.get(table.id, entity)), columns);
	}

	/** Updates the given columns (all when none are given) of the rows that match. */
	public synchronized void update(Object entity, WhereBuilder where, String... columns) throws DbException {
		Table table = table(entity.getClass());
		ContentValues values = table.values(entity, false);
		if (columns != null && columns.length > 0) {
			Set<String> keep = new HashSet<String>(Arrays.asList(columns));
			for (String key : new ArrayList<String>(values.keySet())) {
				if (!keep.contains(key)) {
					values.remove(key);
				}
			}
		}
		try {
			database.update(table.name, values, where.getClause(), where.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Table table = table(selector.getEntityType());
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			WhereBuilder where = selector.getWhere();
			String clause = where.getClause();
			cursor = database.query(table.name, null, clause.isEmpty() ? null : clause, where.getArgs(), null, null,
					selector.getOrderBy(), selector.getLimit());
			while (cursor.moveToNext()) {
				result.add((T) table.read(cursor));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized long count(Class<?> entityType) throws DbException {
		return count(Selector.from(entityType));
	}

	public synchronized long count(Selector selector) throws DbException {
		Table table = table(selector.getEntityType());
		WhereBuilder where = selector.getWhere();
		String clause = where.getClause();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM \"" + table.name + "\"" + (clause.isEmpty() ? "" : " WHERE " + clause),
					where.getArgs());
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Deletes the row with the object's key. */
	public synchronized void delete(Object entity) throws DbException {
		Table table = table(entity.getClass());
		deleteById(entity.getClass(), table.get(table.id, entity));
	}

	public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Table table = table(entityType);
		delete(entityType, WhereBuilder.b(table.id.getName(), "=", idValue));
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		Table table = table(entityType);
		try {
			database.delete(table.name, where.getClause(), where.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		Table table = table(entityType);
		try {
			database.delete(table.name, null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void insert(Table table, Object entity, boolean replace) throws DbException {
		ContentValues values = table.values(entity, true);
		try {
			long rowId = replace ? database.replaceOrThrow(table.name, null, values) : database.insertOrThrow(table.name, null, values);
			if (table.autoId && !values.containsKey(table.id.getName())) {
				table.setLong(table.id, entity, rowId);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private Table table(Class<?> type) throws DbException {
		Table table = tables.get(type);
		if (table == null) {
			table = new Table(type);
			try {
				database.execSQL(table.createSql());
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			tables.put(type, table);
		}
		return table;
	}

	private static class Table {

		final Class<?> type;
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		final Field id;
		final boolean autoId;

		Table(Class<?> type) throws DbException {
			this.type = type;
			name = type.getName().replace('.', '_').replace('$', '_');
			Field idField = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || sqlType(field.getType()) == null) {
						continue;
					}
					field.setAccessible(true);
					columns.add(field);
					if (field.isAnnotationPresent(Id.class)
							|| (idField == null && ("id".equals(field.getName()) || "_id".equals(field.getName())))) {
						if (idField == null || !idField.isAnnotationPresent(Id.class)) {
							idField = field;
						}
					}
				}
			}
			if (idField == null) {
				throw new DbException(type.getName() + " has no id field");
			}
			id = idField;
			Class<?> idType = id.getType();
			autoId = idType == int.class || idType == long.class || idType == Integer.class || idType == Long.class;
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
			for (int i = 0; i < columns.size(); i++) {
				Field field = columns.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
				if (field == id) {
					sql.append(autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			return sql.append(')').toString();
		}

		ContentValues values(Object entity, boolean skipEmptyAutoId) throws DbException {
			ContentValues values = new ContentValues();
			for (Field field : columns) {
				Object value = get(field, entity);
				if (field == id && autoId && skipEmptyAutoId && (value == null || ((Number) value).longValue() == 0)) {
					continue;
				}
				if (field == id && !skipEmptyAutoId) {
					continue;
				}
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Boolean) {
					values.put(field.getName(), ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Double || value instanceof Float) {
					values.put(field.getName(), ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					values.put(field.getName(), value.toString());
				}
			}
			return values;
		}

		Object read(Cursor cursor) throws DbException {
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object entity = constructor.newInstance();
				for (Field field : columns) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> t = field.getType();
					if (t == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (t == char.class || t == Character.class) {
						String text = cursor.getString(index);
						if (!text.isEmpty()) {
							field.set(entity, text.charAt(0));
						}
					} else if (t == int.class || t == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (t == long.class || t == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else if (t == short.class || t == Short.class) {
						field.set(entity, cursor.getShort(index));
					} else if (t == byte.class || t == Byte.class) {
						field.set(entity, (byte) cursor.getInt(index));
					} else if (t == boolean.class || t == Boolean.class) {
						field.set(entity, cursor.getInt(index) != 0);
					} else if (t == double.class || t == Double.class) {
						field.set(entity, cursor.getDouble(index));
					} else if (t == float.class || t == Float.class) {
						field.set(entity, cursor.getFloat(index));
					}
				}
				return entity;
			} catch (ReflectiveOperationException e) {
				throw new DbException(e);
			}
		}

		Object get(Field field, Object entity) throws DbException {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		void setLong(Field field, Object entity, long value) throws DbException {
			try {
				Class<?> type = field.getType();
				field.set(entity, type == int.class || type == Integer.class ? (Object) (int) value : (Object) value);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		static String sqlType(Class<?> type) {
			if (type == String.class || type == char.class || type == Character.class) {
				return "TEXT";
			}
			if (type == int.class || type == Integer.class || type == long.class || type == Long.class || type == short.class
					|| type == Short.class || type == byte.class || type == Byte.class || type == boolean.class || type == Boolean.class) {
				return "INTEGER";
			}
			if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
				return "REAL";
			}
			return null;
		}
	}
}
