package com.ralvodor.livestream.activity.business.cache;

/**
 * Prevent quick actions, called multiple times in a very short period.
 */

public class ActionRateLimiter {

    private long lastActionTime;

    /**
     * Returns true while less than interval ms has passed since the last allowed call. Throttled
     * calls don't move the timer. The first call passes because lastActionTime starts at 0.
     */
    public boolean isThrottled(long interval) {
        long now = System.currentTimeMillis();

        if (now - lastActionTime < interval) {
            return true;
        }

        lastActionTime = now;

        return false;
    }

}
