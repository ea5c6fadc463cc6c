/*
 * Stand-in for com.android.internal.telephony.PhoneFactory: hands out the one modem stand-in
 * (see Phone) of this process.
 */
package stubs.telephony;

public class PhoneFactory {
    private static final Phone sPhone = new Phone();

    /**
     * Never throws here, unlike Android, which throws IllegalStateException until makeDefaultPhone
     * has run.
     */
    public static Phone getDefaultPhone() {
        return sPhone;
    }
}
