/*
 * Serializable record of a cover's big and small picture strings and its name, with a toString
 * that lists all three.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

public class Class_cover implements Serializable {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 9040543514046750564L;
    public String pic_big;
    public String pic_small;
    public String name;

    @Override
    public String toString() {
	// Formatting is handed to $blinject when it is set and supports this key. Otherwise the three
	// fields are concatenated, and any unset field prints as null.
	if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
	    return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
	} else {
	    return "Class_cover [pic_big=" + pic_big + ", pic_small=" + pic_small + ", name=" + name + "]";
	}
    }

}
