package com.bz.bige.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the market's billing service: one call that takes a request bundle and
 * returns the synchronous answer.
 */
public interface IMarketBillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	/**
	 * A service in this process is used as it is. Any other binder gets a proxy that makes the
	 * call as transaction FIRST_CALL_TRANSACTION.
	 */
	static IMarketBillingService asInterface(final IBinder binder) {
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof IMarketBillingService) {
			return (IMarketBillingService) local;
		}
		return new IMarketBillingService() {
			public IBinder asBinder() {
				return binder;
			}

			public Bundle sendBillingRequest(Bundle request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(1);
					request.writeToParcel(data, 0);
					binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		};
	}
}
