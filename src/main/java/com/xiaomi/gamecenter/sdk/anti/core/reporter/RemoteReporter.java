/*
 * Builds a time-report protobuf request from session, device and app info plus the previous server
 * timestamp, sends it through MiLinkManager under the command "migc.anti.addiction.timereport",
 * and turns the parsed reply into a new ReportResult. It returns null, with nothing else changed,
 * when there is no session info, no response, one of three rejected business codes or an
 * unparsable reply, so callers must read null as "no fresh result".
 */
package com.xiaomi.gamecenter.sdk.anti.core.reporter;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.log.Logger;

import com.google.protobuf.InvalidProtocolBufferException;
import com.mi.milink.sdk.aidl.PacketData;
import com.xiaomi.gamecenter.sdk.anti.core.MiAntiManager;
import com.xiaomi.gamecenter.sdk.anti.core.proto.AntiAddiction;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCallback;
import com.xiaomi.gamecenter.sdk.anti.model.AntiCheatEvent;
import com.xiaomi.gamecenter.sdk.anti.model.AntiStatusProvider;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.hy.dj.milink.MiLinkManager;

public class RemoteReporter {

    /**
     * Makes the network call inline on the calling thread; ReportManager calls it from its
     * executor tasks. localTime is play time recorded while offline and is sent as the delta.
     */
    public static ReportResult requestReport(Context context, ReportResult cache,
            AntiCheatEvent sessionInfo, AntiCallback deviceInfo, AntiStatusProvider appInfo,
            String packageName, long localTime) {
        AntiAddiction.TimeReportReq.Builder builder = AntiAddiction.TimeReportReq.newBuilder();
        long serverTime = 0;
        // Without a cached result the server timestamp goes out as 0; doReport also forces this by
        // dropping the cache whenever it has offline time to send.
        if (cache != null) {
            serverTime = cache.getServerTimeStamp();
        }
        builder.setServerTimeStamp(serverTime);
        builder.setDeltaTime(localTime);
        builder.setPackageName(packageName);
        long fuid = 0;

        if (sessionInfo != null) {
            // If the fuid does not parse as a long (a null fuid also throws
            // NumberFormatException), fuid stays 0 and none of the session fields in this block
            // are set, but device and app info are still added and the report still goes out.
            try {
                fuid = Long.parseLong(sessionInfo.getFuid());
                builder.setFuid(fuid);
                if (!TextUtils.isEmpty(sessionInfo.getOpenSession())) {
                    builder.setOpenSession(sessionInfo.getOpenSession());
                }
                if (!TextUtils.isEmpty(sessionInfo.getOpenId())) {
                    builder.setOpenId(sessionInfo.getOpenId());
                }
                builder.setVisitor(sessionInfo.isVisitor() ? 1 : 0);
            } catch (NumberFormatException e) {
                // ignored
            }

            if (deviceInfo != null) {
                if (!TextUtils.isEmpty(deviceInfo.getImei())) {
                    builder.setImei(deviceInfo.getImei());
                }
                if (!TextUtils.isEmpty(deviceInfo.getImsi())) {
                    builder.setImsi(deviceInfo.getImsi());
                }
                if (!TextUtils.isEmpty(deviceInfo.getOaid())) {
                    builder.setOaid(deviceInfo.getOaid());
                }
                builder.setDeviceNo(deviceInfo.getDeviceNo());
                builder.setUa(deviceInfo.getUa());
            }

            if (appInfo != null) {
                if (!TextUtils.isEmpty(appInfo.getAppId())) {
                    builder.setDevAppId(appInfo.getAppId());
                }
                builder.setIsForceRealName(appInfo.isForceRealName());
                String channel = Client.getChannel(context);
                if (!TextUtils.isEmpty(channel)) {
                    builder.setChannel(channel);
                }
                builder.setIsSingleSdk(appInfo.isSingleSdk());
            }

            builder.setSdkVersion(MiAntiManager.getInstance().getAppKey());
            builder.setClientTimeStamp(System.currentTimeMillis());


        } else {
            // No session info means no request is built or sent.
            return null;
        }

        Logger.debug("MiAntiSDK", builder.toString());
        PacketData data = new PacketData();
        data.setCommand("migc.anti.addiction.timereport");
        data.setData(builder.build().toByteArray());
        PacketData response = MiLinkManager.getInstance().sendPacket(data);
        AntiAddiction.TimeReportRsp ret = null;

        if (response != null) {
            // These three business codes end the call with null before any parsing, the same
            // outcome as a missing response.
            switch (response.getBusiCode()) {
                case 515:
                case 519:
                case 520:
                    Logger.error("anti report return " + response.getBusiCode());
                    return null;
                default:
                    try {
                        ret = AntiAddiction.TimeReportRsp.parseFrom(response.getData());
                    } catch (InvalidProtocolBufferException e) {
                        Logger.error("parse TimeReportRsp error");
                    }
                    break;
            }
        }

        // Reached with null after no response, a rejected code or a parse failure.
        if (ret == null) {
            Logger.error("MiAntiSDK", "internet report return null");
            return null;
        }
        Logger.info("MiAntiSDK", "ret " + ret.toString());
        ReportResult result = new ReportResult(packageName);
        result.setUserId(fuid);
        result.setFinished(false);
        result.setResultCode(ret.getRetCode());
        result.setLimitType(ret.getLimitType());
        // Keeps the monotonic clock in milliseconds; ReportTask subtracts it from a later reading
        // to deduct elapsed time when a following report fails.
        result.setLocalNanoTime(System.nanoTime() / 1000_000);
        result.setRemainingTime(ret.getLeftMillis());
        result.setServerTimeStamp(ret.getServerTimeStamp());
        result.setDailyLimit(ret.getTotalMillis());
        // Play time is derived as total minus remaining, e.g. a total of 5,400,000 with 1,800,000
        // left gives 3,600,000 ms played.
        result.setPlayTime(ret.getTotalMillis() - result.getRemainingTime());

        return result;
    }
}
