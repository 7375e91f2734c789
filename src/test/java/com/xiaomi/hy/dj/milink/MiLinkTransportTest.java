/*
 * Sends requests through MiLinkManager to StandInGameServer, which records the decoded parameters
 * of each request under its command. The cases covered are GET, POST, raw bytes, prebuilt messages
 * and packets, and an offline channel. The command comes from the url via MiLinkCommands.fromUrl.
 * The last test checks HyDJ's ClientAppInfo, whose release channel follows the app's metadata.
 */
package com.xiaomi.hy.dj.milink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.StandInGameServer;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.xiaomi.gamecenter.sdk.anti.core.proto.AntiAddiction;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.config.SDKConfig;
import com.xiaomi.hy.dj.example.GameTest;
import com.xiaomi.hy.dj.pb.HttpTransfer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MiLink transport: requests tunnelled as HttpTransfer.RequestInfo to the game server stand-in,
 * the channel command taken from the url, and the ClientAppInfo the channel is set up with.
 */
public class MiLinkTransportTest extends GameTest {
    /**
     * The path after this host becomes the command. For example, /report/debug becomes
     * migc.dj.report.debug, and any query or fragment is ignored, as the first test shows.
     */
    private static final String HOST = "https://hysdk.game.xiaomi.com";

    @Test
    public void sendPostReachesTheGameServer() throws Exception {
        // Headers are null here; the single param is what the server records.
        HttpTransfer.ResponseInfo answer = MiLinkManager.getInstance().sendPost(HOST + "/report/debug",
                null, Collections.singletonMap("id", "2020"));
        assertEquals(200, answer.getCode());
        // The tunnelled response body is JSON text carrying retCode.
        assertEquals(200, new JSONObject(answer.getBody().toStringUtf8()).getInt("retCode"));
        assertEquals("migc.dj.report.debug", MiLinkCommands.fromUrl(HOST + "/report/debug?x=1#top"));
        assertTrue(StandInGameServer.received("migc.dj.report.debug").contains(Collections.singletonMap("id", "2020")));
    }

    @Test
    public void getAndPostRequestForms() throws Exception {
        MiLinkManager link = MiLinkManager.getInstance();
        // The values include a space, &, =, / and a non-ASCII character. The server must receive
        // them back unchanged, which tests the encoding round trip.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "view");
        params.put("tag", "a b&c=d/中");
        String cmd = "migc.dj.report.data";
        // GET: the params are encoded into the url, after "&" when it has a query already.
        assertEquals(200, link.sendGet(HOST + "/report/data", null, params).getCode());
        assertEquals(200, link.sendGet(HOST + "/report/data?page=1", null, params).getCode());
        // POST: form pairs, the url untouched; raw bytes carry no params.
        assertEquals(200, link.sendPost(HOST + "/report/data", Collections.singletonMap("h", "1"), params).getCode());
        assertEquals(200, link.sendPostBytes(HOST + "/report/data", null, "a=1".getBytes()).getCode());
        List<Map<String, String>> got = StandInGameServer.received(cmd);
        assertEquals(params, got.get(0));
        // The url's own page=1 is recorded together with the encoded params. Map equality ignores
        // order, so only the pairs matter.
        Map<String, String> paged = new LinkedHashMap<>(params);
        paged.put("page", "1");
        assertEquals(paged, got.get(1));
        assertEquals(params, got.get(2));
        // Raw bytes are not parsed into params, so the server records an empty map.
        assertEquals(Collections.emptyMap(), got.get(3));

        // sendMessage and sendPacket pass a built message / packet through as given.
        AntiAddiction.TimeReportReq req = AntiAddiction.TimeReportReq.newBuilder().setFuid(7).setPackageName("p")
                .setServerTimeStamp(0).setDeltaTime(0).build();
        PacketData reply = link.sendMessage(StandInGameServer.TIME_REPORT, req);
        assertEquals(90 * 60 * 1000L, AntiAddiction.TimeReportRsp.parseFrom(reply.getData()).getTotalMillis());
        assertEquals("7", StandInGameServer.received(StandInGameServer.TIME_REPORT).get(0).get("fuid"));
        // An empty command produces no reply packet, so the result is null.
        assertNull(link.sendMessage("", req));
        PacketData packet = new PacketData();
        packet.setCommand(cmd);
        // The packet's request info uses method 1 with a url carrying page=2, and the server
        // records only that pair.
        packet.setData(HttpTransfer.RequestInfo.newBuilder().setMethod(1).setUrl(HOST + "/report/data?page=2")
                .build().toByteArray());
        assertEquals(200, HttpTransfer.ResponseInfo.parseFrom(link.sendPacket(packet).getData()).getCode());
        assertEquals(Collections.singletonMap("page", "2"), StandInGameServer.received(cmd).get(4));

        // No answer from the channel: null, not an exception.
        System.setProperty("hydj.stub.offline", "true");
        assertNull(link.sendGet(HOST + "/report/data", null, params));
        assertNull(link.sendPost(HOST + "/report/data", null, params));
    }

    @Test
    public void milinkAppInfoChannel() {
        Application app = RuntimeEnvironment.getApplication();
        ClientAppInfo info = HyDJ.getInstance().getMilinkAppInfo();
        assertEquals(HyDJ.MILINK_APPID, info.getAppId());
        assertEquals(app.getPackageName(), info.getPackageName());
        // With no MILINK_TEST metadata the channel is RELEASE.
        assertEquals("RELEASE", info.getReleaseChannel());
        Bundle meta = new Bundle();
        meta.putString("MILINK_TEST", "true");
        // The metadata is changed after the first call, and the second call reports TEST. This
        // shows the channel is read again on each call, not cached.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("TEST", HyDJ.getInstance().getMilinkAppInfo().getReleaseChannel());
    }
}
