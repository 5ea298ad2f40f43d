/*
 * Adds a mutable isSelected flag to the fields inherited from Class_cover and includes it in
 * toString. Like the other methods, toString defers to the static hook first when that hook
 * supports it.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.Class_cover;

public class ClassCoverBean extends Class_cover {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = -3458780891367604856L;
    public boolean isSelected = false;

    @Override
    public String toString() {
        if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }

        return "ClassCoverBean [isSelected=" + isSelected + ", name=" + name + ", pic_big=" + pic_big + ", pic_small=" + pic_small + "]";
    }
}
