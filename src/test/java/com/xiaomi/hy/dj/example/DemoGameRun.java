package com.xiaomi.hy.dj.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mi.milink.sdk.client.StandInGameServer;
import com.xiaomi.gamecenter.sdk.anti.AntiSdkFacade;
import com.xiaomi.hy.dj.milink.VerifyConfig;

import org.junit.Test;

/**
 * Starts the example game: the Application inits the SDK, the main activity opens the anonymous
 * session, the real-name check and the init notices against the game server stand-in.
 */
public class DemoGameRun extends GameTest {

    @Test
    public void playOneStart() throws Exception {
        DemoGameActivity game = startGame().get();
        waitFor("init callback", () -> DemoGameApplication.initCompleted);
        waitFor("session", () -> VerifyConfig.uid != null);
        waitFor("real-name check", () -> AntiSdkFacade.getRecord() != null);
        System.out.println("game started: uid=" + VerifyConfig.uid + " adult=" + AntiSdkFacade.getRecord().isUnlimited());
        waitFor("notice request", () -> !StandInGameServer.received("migc.dj.notice.init").isEmpty());
        assertTrue(AntiSdkFacade.getRecord().isUnlimited());
        assertEquals(game.getPackageName(), AntiSdkFacade.getUserId());
    }
}
