/*
 * Holds one key string for the voice broadcast about-page address.
 */
package com.ralvodor.constants;

public class VoiceBroadcastConfig {
    /**VoiceBroadCast 云对讲关于我们h5地址**/
    public static final String VOICE_BROADCAST_ABOUT_URL = "voice_broadcast_about_url";
}
