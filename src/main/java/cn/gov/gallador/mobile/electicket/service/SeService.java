/*
 * Thin wrapper over the IServiceForBank interface for opening, checking and closing the secure
 * element channel and for passing command bytes through unchanged. Opening is judged by the
 * returned bytes, while closing and the status check catch RemoteException and log it instead of
 * throwing.
 */
package cn.gov.gallador.mobile.electicket.service;

import android.os.RemoteException;
import android.util.Log;

import cn.gov.gallador.tsm.client.mobile.android.bank.service.IServiceForBank;

/**
 * 封装电子客票相关服务
 *
 */
public class SeService{
 
	IServiceForBank iServiceForBank = null;
	
	public SeService(IServiceForBank ifb){
		iServiceForBank = ifb;
	}
	
	
	/**
	 * 打开SE通道并选择指定aid
	 * @param aid
	 * @return 打开成功返回true,失败返回false
	 */
	public boolean openSEChannel(String aid) throws RemoteException{
		byte[] aidbty = ElecTicketApdu.hexStringToByteArray(aid);
		byte[] returnMsg = iServiceForBank.openSEChannel(aidbty);
		// A null or empty reply counts as failure; the reply bytes are not inspected further.
		return (returnMsg != null && returnMsg.length != 0);
	}
	
	/**
	 * 关闭SE通道
	 */
	public void closeSEChannel() {
		Log.v("closeSEChannel", "关闭SE通道");
		try {
			boolean result = iServiceForBank.closeSEChannel();
			if(result){
				Log.v("closeSEChannel", "关闭SE通道成功");
			}else{
				Log.v("closeSEChannel", "关闭SE通道失败");
			}
		} catch (NumberFormatException e) {
			Log.e("closeSEChannel", "关闭SE通道失败", e);
		} catch (RemoteException e) {
			Log.e("closeSEChannel", "关闭SE通道失败", e);
		}
	}
	
	/**
	 * 判断SE通道是否打开
	 * @return boolean-false->关闭状态;true->已经打开状态
	 */
	public boolean isOpend(){
		Log.v("isOpend", "判断SE通道是否打开");
		boolean isOpenFlag = false;
		try {
			isOpenFlag = iServiceForBank.isSEConnected();
			if(isOpenFlag)
				Log.v("isOpend", "SE通道处于打开状态");
			else
				Log.v("isOpend", "SE通道处于关闭状态");
		} catch (RemoteException e) {
			Log.e("isOpend", "判断SE通道是否打开失败", e);
		}
		// Stays false if the remote call throws.
		return isOpenFlag;
	}

	
	public byte[] sendApdu(byte[] apdu) throws RemoteException{
		// Returned as received; callers treat its last two bytes as the status word.
		byte[] resData = iServiceForBank.sendAPDU(apdu);
		return resData;
	}
}
