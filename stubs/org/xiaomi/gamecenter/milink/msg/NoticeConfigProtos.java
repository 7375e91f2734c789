/* Stand-in for the game-center MiLink notice-config protocol classes: only the SDK type (stubs/, not the real library). */
package org.xiaomi.gamecenter.milink.msg;

public final class NoticeConfigProtos {
    private NoticeConfigProtos() {
    }

    /** Kind of SDK a game embeds, sent as its number. */
    public enum SdkType {
        ONLINE(1),
        OFFLINE(2);

        private final int number;

        SdkType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }
}
