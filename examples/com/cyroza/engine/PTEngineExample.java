package com.cyroza.engine;

import android.content.Context;

import com.cyroza.engine.controller.DataHandle;
import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.manager.impl.AnalyticsManagerImpl;
import com.cyroza.engine.pingback.StatisticManager;
import com.cyroza.engine.thirdplatform.ThirdPlatformManager;
import com.cyroza.engine.track.AttributionTracker;
import com.cyroza.engine.track.TrackEvent;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.network.BIRequest;
import com.cyroza.network.NetworkUtil;
import com.cyroza.utils.FileUtil;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BiServer;

/**
 * Plays the game using the PT analytics engine against the BI stand-in named in CyroZaSDK.xml, and
 * prints what the stand-in recorded for each job. Input: the player's game user id.
 */
@RunWith(RobolectricTestRunner.class)
public class PTEngineExample {

    /**
     * Started in run; show and request read its port and its recorded requests.
     */
    private BiServer bi;
    private int seen;

    @Test
    public void run() throws Exception {
        // A missing or blank property falls back to "player1"; any other value is used with its
        // surrounding whitespace trimmed.
        String player = System.getProperty("example.input", "");
        player = player.trim().isEmpty() ? "player1" : player.trim();
        Context context = RuntimeEnvironment.getApplication();
        bi = BiServer.start(PTRunConfig.initFromXML(context));
        System.out.println("BI stand-in on https://localhost:" + bi.getPort());
        try {
            // A one-element array lets the lambda write the init result; 99 remains if the
            // callback has not run by the print, which keeps "no answer" apart from SUCCESS 0.
            int[] answer = {99};
            PTPlatform.init(context, code -> answer[0] = code);
            System.out.println("\n1. PTPlatform.init answered " + answer[0] + " (SUCCESS is 0)");
            // Waits for the one record that init should produce before the pingback step starts.
            show(1);

            System.out.println("\n2. sendActionInfo and the managers' pingbacks, through the SQLite queue");
            Map<String, String> detail = new HashMap<>();
            detail.put("stage", "3");
            PTPlatform.getInstance().sendActionInfo("level_up", "5", detail);
            StatisticManager statistic = PTController.getInstance().getStatisticManager();
            statistic.sendActionInfo(StatisticManager.HEARTBEAT);
            show(2);
            // The pause gives the queued pingbacks time to be sent before pollEvent checks the
            // cache for a leftover event.
            Thread.sleep(300);
            System.out.println("   queue now empty: " + (statistic.getPingBackCache().pollEvent() == null)
                    + ", records so far: " + bi.getRecords().size());

            System.out.println("\n3. analyticsUser(0), then analyticsBI 11 and 12, mirrored to game channel 2002");
            AnalyticsManager.GameUserInfo user = new AnalyticsManager.GameUserInfo();
            user.gameUserId = player;
            user.userId = "u-" + player;
            user.gameUserName = player;
            user.serverId = "s1";
            user.registTime = "1700000000";
            user.firstexperienceStep = "2";
            user.subStep = "1";
            // Set before the analytics calls below, which the step's heading says are mirrored to
            // this game channel.
            AnalyticsManagerImpl.setGameChannelID("2002");
            AnalyticsManager analytics = PTPlatform.getInstance().getAnalyticsManager();
            analytics.analyticsUser(0, user);
            // The first show covers the analyticsUser report; the second waits up to show's 15 s
            // limit, which covers the heartbeat's 5 s delay.
            show(2);
            System.out.println("   (the heartbeat starts 5 s later)");
            show(2);
            analytics.analyticsBI(11, user);
            analytics.analyticsBI(12, user);
            // Four records are expected for the two analyticsBI calls, which the step heading says
            // are mirrored to channel 2002.
            show(4);

            System.out.println("\n4. DataHandle.traceGooglePay and traceApplovinAds");
            DataHandle.traceGooglePay(0, "OK", "launchBillingFlow");
            DataHandle.traceApplovinAds("banner", "AppLovin", "onAdDisplayed");
            show(2);

            System.out.println("\n5. TrackManager.trackEvent and ThirdPlatformManager");
            Map<String, String> values = new HashMap<>();
            values.put("revenue", "0.99");
            PTPlatform.getInstance().getTrackManager().trackEvent(new TrackEvent("purchase", values));
            System.out.println("   the Attribution tracker got: " + AttributionTracker.TRACKED);
            ThirdPlatformManager platforms = new ThirdPlatformManager();
            // A separate manager built from a fresh config read, independent of the one the
            // platform holds.
            platforms.init(PTRunConfig.initFromXML(context));
            System.out.println("   enabled third platforms: " + platforms.getEnabledThirdPlatformNames()
                    + ", SocialPlatform found: " + platforms.getThirdPlatformByName("SocialPlatform"));

            System.out.println("\n6. A BIRequest to the main host, then one whose host does not answer");
            request("https://localhost:" + bi.getPort() + "/bi-agent/v1/user/heartbeat");
            show(1);
            int deadPort;
            // Binding port 0 gets a free port, and closing the socket leaves nothing listening
            // there, so the request below fails at the main host and the backup host answers it.
            try (ServerSocket socket = new ServerSocket(0)) {
                deadPort = socket.getLocalPort();
            }
            request("https://localhost:" + deadPort + "/bi-agent/v1/user/heartbeat");
            System.out.println("   (the second answered by the backup host " + NetworkUtil.sDebug_bi_host_address_backup + ")");
            show(1);

            System.out.println("\n7. FileUtil");
            String dir = context.getCacheDir() + "/pt_example/";
            FileUtil.writeToFile("first line\n", dir, "log.txt");
            FileUtil.writeToFile("second line\nthird\n", dir, "log.txt");
            System.out.println("   content: " + FileUtil.getFileContent(dir, "log.txt").replace("\n", "|")
                    + " lines: " + FileUtil.getLineNumber(dir, "log.txt"));
            FileUtil.deleteFileContent(dir, "log.txt", 1);
            System.out.println("   after deleting 1 line: " + FileUtil.getFileContent(dir, "log.txt").replace("\n", "|")
                    + " first line: " + FileUtil.getFileFirstLineContent(dir, "log.txt")
                    + " lines: " + FileUtil.getLineNumber(dir, "log.txt"));
            // Removes the file so the next run's writes start without it.
            new File(dir, "log.txt").delete();
        } finally {
            PTPlatform.release();
            bi.stop();
        }
        System.out.println("\nThe BI stand-in recorded " + bi.getRecords().size() + " requests.");
    }

    /** Sends one BIRequest and prints how it ended. */
    private void request(String address) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "example");
        // The callbacks write into this array; null means neither has fired yet.
        String[] outcome = {null};
        new BIRequest(address, params) {
            @Override
            protected void onSuccess(int code, String msg) {
                outcome[0] = "onSuccess(" + code + ", " + msg + ")";
            }

            @Override
            protected void onFailed(int code, String msg) {
                outcome[0] = "onFailed(" + code + ", " + msg + ")";
            }
        }.connect();
        // Polls every 50 ms for up to 300 rounds (15 s); if neither callback fires in that time,
        // the line below prints null.
        for (int i = 0; i < 300 && outcome[0] == null; i++) {
            Thread.sleep(50);
        }
        System.out.println("   " + address + " -> " + outcome[0]);
    }

    /** Waits for count more records and prints them. */
    private void show(int count) throws InterruptedException {
        // The target is a total count, seen + count, with a 15000 ms limit; subList then skips the
        // records already printed.
        List<BiServer.Record> records = bi.awaitRecords(seen + count, 15000);
        for (BiServer.Record record : records.subList(seen, records.size())) {
            System.out.println("   BI got " + record);
        }
        // Uses the size of the returned list, so any extra records that arrived are counted as
        // shown and are not printed twice.
        seen = records.size();
    }
}
