/*
 * Stand-in for android.os.storage.IMountService of the 2.x platform, the AIDL interface of the
 * "mount" service (removed since). FactoryReset only obtains it and calls nothing on it, so the
 * interface has no calls and asInterface only tells a present service from an absent one.
 */
package android.os.storage;

import android.os.IBinder;

public interface IMountService {
    public static abstract class Stub {
        public static IMountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Any non-null binder gives a new empty IMountService in this stub, and the binder is
            // never queried; the AIDL asInterface would instead return the binder's local
            // interface or wrap the binder in a proxy.
            return new IMountService() {
            };
        }
    }
}
