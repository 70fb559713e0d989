/*
 * JUnit rule that sends the app's HTTP traffic to a test server by setting the JVM proxy
 * properties. Before each test it either takes an address from app.server or starts a
 * StandInServer on a free port with a temporary work folder. Afterwards it clears the properties
 * and stops only a server it started itself.
 */
package com.selrovex.standin;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：在本进程的空闲端口启动替身服务器，用 http.proxyHost/http.proxyPort 把应用的请求指向它；
 * -Dapp.server=127.0.0.1:PORT 时改连已在运行的服务器（README 的启动命令）。
 */
public class StandInServerRule extends ExternalResource {

    public interface Condition {
        boolean met();
    }

    public final TemporaryFolder work = new TemporaryFolder();
    public StandInServer server;
    public String address;

    @Override
    protected void before() throws Throwable {
        address = System.getProperty("app.server");
        if (address == null) {
            work.create();
            // Port 0 lets the server take any free port, and port() reports which one it got.
            server = StandInServer.start(0, StandInServer.DEFAULT_DATA_DIR, work.getRoot());
            address = "127.0.0.1:" + server.port();
        }
        System.setProperty("http.proxyHost", address.split(":")[0]);
        System.setProperty("http.proxyPort", address.split(":")[1]);
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
            work.delete();
        }
    }

    /**
     * 让主线程处理消息，直到条件成立（最多约20秒）
     */
    public static void idleUntil(Condition condition) throws InterruptedException {
        // 400 rounds with a 50 ms sleep give the cap of about 20 seconds; the idle after the loop
        // runs messages posted after the last check.
        for (int i = 0; i < 400 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
