// Stand-in for the LLPay (yintong) pay SDK's AIDL interface com.yintong.android.app.IPayService:
// the pay service's binder interface, in-process only (Stub.asInterface hands back the local
// object; there is no cross-process proxy).
package com.yintong.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPayService extends IInterface {

    /** Sends the order (JSON text) and returns the payment result (JSON text). */
    String pay(String order) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPayService {
        private static final String DESCRIPTOR = "com.yintong.android.app.IPayService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IPayService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
