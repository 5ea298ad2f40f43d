package com.ralvodor.parseBean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed one. Copies stored
 * earlier then fail to deserialize.
 */
public class LogSwitchBean implements Serializable {
    public boolean open_log; // upload log switch
    public int day; //time range for upload log
    public boolean isFromCache; //is from cache?
}
