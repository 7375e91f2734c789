package com.xiaomi.gamecenter.sdk.ui.mifloat.message;

/**
 * Taps on a shown marquee: the close button, or the message itself.
 */
public interface MarqueeListener {

    void onClose(MiMsgEntity.MarqueeMsg marqueeMsg);

    void onClick(MiMsgEntity.MarqueeMsg marqueeMsg);
}
