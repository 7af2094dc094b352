package com.branoro.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.branoro.cb.event.PushRegisterResultEvent;

/**
 * The main process's callback that the other processes call through a binder, written the way
 * the aidl tool writes ICallback.aidl:
 * getProcessName, getPushRegToken, unBindUser, pushRegisterResultEvent(in PushRegisterResultEvent).
 */
public interface ICallback extends IInterface {

    String getProcessName() throws RemoteException;

    String getPushRegToken() throws RemoteException;

    void unBindUser() throws RemoteException;

    void pushRegisterResultEvent(PushRegisterResultEvent event) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "com.branoro.cb.ICallback";
        static final int TRANSACTION_getProcessName = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getPushRegToken = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unBindUser = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_pushRegisterResultEvent = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return the callback itself in its own process, else a proxy that calls it through the binder
         */
        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallback) {
                return (ICallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getProcessName:
                    data.enforceInterface(DESCRIPTOR);
                    String processName = getProcessName();
                    reply.writeNoException();
                    reply.writeString(processName);
                    return true;
                case TRANSACTION_getPushRegToken:
                    data.enforceInterface(DESCRIPTOR);
                    String token = getPushRegToken();
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                case TRANSACTION_unBindUser:
                    data.enforceInterface(DESCRIPTOR);
                    unBindUser();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pushRegisterResultEvent:
                    data.enforceInterface(DESCRIPTOR);
                    PushRegisterResultEvent event = data.readInt() != 0
                            ? PushRegisterResultEvent.CREATOR.createFromParcel(data) : null;
                    pushRegisterResultEvent(event);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getProcessName() throws RemoteException {
                return callForString(TRANSACTION_getProcessName);
            }

            @Override
            public String getPushRegToken() throws RemoteException {
                return callForString(TRANSACTION_getPushRegToken);
            }

            @Override
            public void unBindUser() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_unBindUser, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pushRegisterResultEvent(PushRegisterResultEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_pushRegisterResultEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private String callForString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
