// Stand-in for the TSM client's AIDL interface to the secure element (interface and its Stub).
package cn.gov.gallador.tsm.client.mobile.android.bank.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IServiceForBank {
	byte[] openSEChannel(byte[] aid) throws RemoteException;

	boolean closeSEChannel() throws RemoteException;

	boolean isSEConnected() throws RemoteException;

	byte[] sendAPDU(byte[] apdu) throws RemoteException;

	abstract class Stub extends Binder implements IServiceForBank {
		public static IServiceForBank asInterface(IBinder binder) {
			return binder instanceof IServiceForBank ? (IServiceForBank) binder : null;
		}
	}
}
