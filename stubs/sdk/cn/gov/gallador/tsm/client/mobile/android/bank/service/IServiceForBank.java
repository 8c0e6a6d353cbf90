// Stand-in for the TSM client's AIDL interface to the secure element (interface only).
package cn.gov.gallador.tsm.client.mobile.android.bank.service;

import android.os.RemoteException;

public interface IServiceForBank {
	byte[] openSEChannel(byte[] aid) throws RemoteException;

	boolean closeSEChannel() throws RemoteException;

	boolean isSEConnected() throws RemoteException;

	byte[] sendAPDU(byte[] apdu) throws RemoteException;
}
