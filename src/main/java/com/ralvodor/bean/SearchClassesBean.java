/*
 * Carries one class search result as public fields: kindergarten and class ids and names, a class
 * image, a short number and a check-in id. Its toString can be handed to the static $blinject when
 * that injector supports the toString signature.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

public class SearchClassesBean implements Serializable{
	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = 5596275111662906206L;
	/** kind_id 班级所属幼儿园id */
	public String kind_id;
	/** kind_name 班级所属幼儿园名称 */
	public String kind_name;
	/** class_id 班级id */
	public String class_id;
	/** class_name 班级名称 */
	public String class_name;
	/** vpic_big 班级图 */
	public String vpic_big;
	/** moblie 班级短号 */
	public String moblie;
	/** checkinid 班级签到id */
	public String checkinid;

	@Override
	public String toString() {
	    if($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")){
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
		// The text covers every field except checkinid.
		return "SearchClassesBean [kind_id=" + kind_id + ", kind_name=" + kind_name + ", class_id=" + class_id
				+ ", class_name=" + class_name + ", vpic_big=" + vpic_big + ", moblie=" + moblie + "]";
	}
}
