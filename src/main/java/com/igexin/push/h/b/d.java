/*
 * Runs as a repeating task: each run first re-arms itself for the interval in field a, then
 * returns early unless g_2.n is false, g_2.i and g_2.k are true, a_2.a returns false for the
 * current time and a_2.b returns true; otherwise it logs, calls b_2.a().g(), sets g_2.F to 100 and
 * calls f.i().j().
 */
package com.igexin.push.h.b;

import com.igexin.push.config.m;
import com.igexin.push.core.g_2;
import com.igexin.push.e.b_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class d extends g {
    private long a = m.H;
    private AtomicBoolean b_4 = new AtomicBoolean(false);

    public d() {
        super(604800000L);
        o = true;
    }

    private void a(long millis) {
        a(millis, TimeUnit.MILLISECONDS);
    }

    public static d i() {
        return e.a;
    }

    @Override
    protected void a() {
        a(this.a, TimeUnit.MILLISECONDS);
        boolean inQuietPeriod = com.igexin.push.util.a_2.a(System.currentTimeMillis());

        if (g_2.n || !g_2.i || !g_2.k || inQuietPeriod || !com.igexin.push.util.a_2.b()) {
            return;
        }

        com.igexin.b.a.c.b.a("PollingTimerTask|run = true");
        b_2.a().g();
        g_2.F = 100;
        f.i().j();
    }

    @Override
    public int b() {
        return 20160629;
    }

    public void j() {
        // b_4 lets only the first call hand the task to com.igexin.b.a.b.c.b(); every call then
        // re-arms it for the interval in a.
        if (!b_4.get()) {
            com.igexin.b.a.b.c.b().a(this, false, true);
            b_4.set(true);
        }

        a(this.a);
    }

    public void k() {
        // 604800000 ms is seven days, the same delay the constructor passes up.
        a(604800000L, TimeUnit.MILLISECONDS);
    }
}
