// Stand-in for xUtils 2 DbUtils (com.lidroid.xutils), which no registry serves: stores objects as rows in SQLite.
// Marks the field that is a table's primary key; without it a field named id or _id is the key.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
