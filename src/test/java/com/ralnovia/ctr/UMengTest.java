/*
 * Checks when InitUmeng answers and with what. With no fresh config it answers 0 once its wait
 * ends, between 4.5 and 6.5 s. Fresh config that arrives during the wait answers 1 at once. Either
 * way only one answer is sent, and GetUmengParas reads the value in force, the shipped default or
 * the fresh one.
 */
package com.ralnovia.ctr;

import static org.junit.Assert.assertEquals;

import com.ralnovia.PluginTest;

import java.util.List;

import org.junit.Test;

public class UMengTest extends PluginTest {
    // The "ad" entry of res/xml/umeng_config_defaults.xml.
    private static final String DEFAULT_AD = "{\"tt_banner\":{\"app_id\":\"5123456\",\"gm\":\"102000001\",\"on\":\"1\"},"
            + "\"tt_splash\":{\"app_id\":\"5123456\",\"gm\":\"102000002\",\"on\":\"1\"},"
            + "\"tt_inter\":{\"app_id\":\"5123456\",\"gm\":\"102000003\",\"on\":\"1\"},"
            + "\"tt_native\":{\"exit\":{\"app_id\":\"5123456\",\"gm\":\"102000004\",\"on\":\"1\"}},"
            + "\"tt_video\":{\"app_id\":\"5123456\",\"gm\":\"102000005\",\"on\":\"1\"},"
            + "\"tt_fullvideo\":{\"app_id\":\"5123456\",\"gm\":\"102000006\",\"on\":\"1\"}}";

    @Test
    public void initUmengAnswersZeroOnceAfterTheWaitWithDefaultsAtHand() throws Exception {
        game.InitUmeng();
        pass(4500);
        assertEquals(List.of(), messages("onInitUmeng"));
        assertEquals(List.of("0"), await("onInitUmeng", 1, 2000));
        remoteConfig("pay", "{\"on\":\"late\"}"); // fresh config after the answer: no second one
        pass(500);
        assertEquals(List.of("0"), messages("onInitUmeng"));
    }

    @Test
    public void getUmengParasGivesTheDefaultsValue() {
        game.InitUmeng();
        // With no fresh config, the ad key reads exactly the shipped default text.
        assertEquals(DEFAULT_AD, game.GetUmengParas("ad"));
    }

    @Test
    public void freshConfigAnswersOneOnceAndItsValuesAreRead() throws Exception {
        game.InitUmeng();
        pass(500);
        remoteConfig("pay", "{\"on\":\"0\"}");
        assertEquals(List.of("1"), await("onInitUmeng", 1, 1000));
        assertEquals("{\"on\":\"0\"}", game.GetUmengParas("pay"));
        pass(5000); // the wait ends: no second answer
        assertEquals(List.of("1"), messages("onInitUmeng"));
    }
}
