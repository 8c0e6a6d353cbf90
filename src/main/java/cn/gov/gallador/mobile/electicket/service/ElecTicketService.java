/*
 * Runs the ticket operations on the secure element through SeService: deriving a key, reading
 * records, and writing a record after authentication. getKeyLevel3 opens the channel on the stored
 * AID and diversifies a master key with the card serial; insert expects that derived key in hex,
 * proves it by encrypting a card challenge for external authentication, and writes on the already
 * open channel. The public read methods select the stored AID first and return each response in
 * hex, status bytes included. logout closes the channel.
 */
package cn.gov.gallador.mobile.electicket.service;

import android.util.Log;

import cn.gov.gallador.mobile.electicket.common.DisperKey;
import cn.gov.gallador.tsm.client.mobile.android.bank.service.IServiceForBank;

/**
 * 电子客票服务
 *
 */
public class ElecTicketService {

	/**
	 * AID in hex, used both to open the channel and in the SELECT sent before the public reads.
	 */
	String tempAid = null;
	SeService seService = null;
	
	/**
	 * 构造方法
	 * @param ifb
	 * @param aid
	 * @throws Exception
	 */
	public ElecTicketService(IServiceForBank ifb, String aid) throws Exception{
		if(ifb == null)
			throw new Exception("传递对象为空！");
		tempAid = aid;
		seService = new SeService(ifb);
	}
			
	/**
	 * 电影票写记录
	 * @param aid
	 * @param record
	 * @param keyLevel3
	 * @param recordFlag
	 * @return 成功返回true,失败返回false
	 */
	public boolean insert(String aid, String record,
			String keyLevel3, int recordFlag) throws Exception{
		
		boolean flag = false;
		
		try{
			
			/* 校验密钥 */
			byte[] dataEnc = Verify(keyLevel3);
			
			/* 外部认证 */
			if(!exterAuth(dataEnc))
				throw new Exception("外部认证失败");
			
			/* 写入第recordFlag条记录 */
			byte[] records = ElecTicketApdu.hexStringToByteArray(record);
			byte[] insertRecord = ElecTicketApdu.insertRecord(records, recordFlag);
			byte[] insertRecordResp = seService.sendApdu(insertRecord);
			Log.v("insertRecordResp----->>", ElecTicketApdu.byteArrayToHexString(insertRecordResp));
			
			flag =  ElecTicketApdu.byteArrayToHexString(insertRecordResp).endsWith("9000");
		}catch(Exception e){
			Log.v("写电影票记录失败：", e.getMessage());
			flag =  false;
		}
		
		return flag;
	}
	
	/**
	 * 读电影票记录
	 * @param recordFlag
	 * @return
	 * @throws Exception
	 */
	public String readRecord(int recordFlag) throws Exception{
		// Out-of-range numbers return a message string, not an exception, so callers must tell it
		// apart from hex data.
		if(recordFlag > 5 || recordFlag < 1)
			return "记录号不存在";
		
		String ret = "";
		
		byte[] aids = ElecTicketApdu.hexStringToByteArray(tempAid);
		byte[] select = ElecTicketApdu.select(aids);
		byte[] selectResp = seService.sendApdu(select);
		
		Log.v("selectResp----->>", ElecTicketApdu.byteArrayToHexString(selectResp));
		
		byte[] readRecord = ElecTicketApdu.readRecord(recordFlag);
		
		byte[] recordResp = seService.sendApdu(readRecord); 
		Log.v("recordResp----->>", ElecTicketApdu.byteArrayToHexString(recordResp));
		
		ret = ElecTicketApdu.byteArrayToHexString(recordResp); 
		
		return ret;
	}
	
	public String[] getRecord() throws Exception{
		String[] retArray = new String[5];
		
		byte[] aids = ElecTicketApdu.hexStringToByteArray(tempAid);
		byte[] select = ElecTicketApdu.select(aids);
		byte[] selectResp = seService.sendApdu(select);
		
		Log.v("selectResp----->>", ElecTicketApdu.byteArrayToHexString(selectResp));
		
		for(int i = 1; i < 6; i++){
			byte[] readRecord = ElecTicketApdu.readRecord(i);
			byte[] recordResp = seService.sendApdu(readRecord);
			retArray[i - 1] = ElecTicketApdu.byteArrayToHexString(recordResp);
			Log.v("recordResp----->>", retArray[i - 1]);
		}
		
		return retArray;
	}
	
	
	/**
	 * 读电影票记录，返回第一条首字节为0x00或'1'的记录号，均不满足时返回0
	 * @return
	 * @throws Exception
	 */
	private int readRecord() throws Exception{
		for(int i = 1; i < 6; i ++){
			byte[] readRecord = ElecTicketApdu.readRecord(i);
			byte[] recordResp = seService.sendApdu(readRecord);
			String ret = ElecTicketApdu.byteArrayToHexString(recordResp);
			Log.v("recordResp----->", ret.substring(0, ret.length() - 4));
		
			byte[] bty = ElecTicketApdu.hexStringToByteArray(ret);
			// A record qualifies when its first byte is 0x00 or the character '1' (0x31); the loop
			// returns the first such record number, 1 to 5.
			if(bty[0] == 0x00 || bty[0] == '1'){
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * 读SE卡序列号
	 * @return
	 * @throws Exception
	 */
	private String readSerino() throws Exception{
		byte[] readSerino = ElecTicketApdu.readSerino();
		byte[] seriResp = seService.sendApdu(readSerino);
		// The response must carry at least 16 data bytes; the 32 hex digits kept drop the trailing
		// status word and match the factor length DisperKey requires.
		return ElecTicketApdu.byteArrayToHexString(seriResp).substring(0, 32);
	}
	
	
	/**
	 * 校验电影票密钥
	 * @param key
	 * @return
	 * @throws Exception
	 */
	private byte[] Verify(String key) throws Exception{
		byte[] random = getRandom();
		// The first 16 hex digits are the 8 challenge bytes without the status word; encrypting
		// one 8-byte block under NoPadding gives the 8 bytes exterAuth needs.
		byte[] byteRandom = ElecTicketApdu.hexStringToByteArray(ElecTicketApdu.byteArrayToHexString(random).substring(0, 16));
		Log.v("randomResp----->>", ElecTicketApdu.byteArrayToHexString(byteRandom));
		byte[] dataEnc = DisperKey.des3_ECB_encryption(ElecTicketApdu.hexStringToByteArray(key), byteRandom);
		return dataEnc;
	}

	/**
	 * 获取随机数
	 * @return
	 * @throws Exception
	 */
	private byte[] getRandom() throws Exception {
		byte[] getRandom = ElecTicketApdu.genRandom((byte)0x08);
		byte[] randomResp = this.seService.sendApdu(getRandom);
		return randomResp;
	}

	/**
	 * 外部认证
	 * @param dataEnc
	 * @return
	 * @throws Exception
	 */
	private boolean exterAuth(byte[] dataEnc) throws Exception{
		boolean flag = false;
		
		byte[] exterAuth = ElecTicketApdu.exterAuth(dataEnc);
		byte[] exterResp = seService.sendApdu(exterAuth);
		Log.v("exterAuth----->>", ElecTicketApdu.byteArrayToHexString(exterResp));
		// Authentication counts as passed only when the response hex ends in 9000.
		flag = ElecTicketApdu.byteArrayToHexString(exterResp).endsWith("9000");
		
		return flag;
	}
	
	/**
	 * 登出
	 */
	public void logout(){
		seService.closeSEChannel();
	}
	
	public String getKeyLevel3(String key) throws Exception{
		// 开启SE通道
		boolean flag = seService.openSEChannel(tempAid);
		// The channel opened here stays open, so later calls such as insert reuse it until logout.
		if(!flag)
			throw new Exception("打开SE通道失败");
		
		// 读取序列号
		String seriNo = readSerino();
		Log.v("seriNo----->>", seriNo);
		
		byte[] bt = DisperKey.disperKeyBySoftAlgorithm(ElecTicketApdu.hexStringToByteArray(key), seriNo);
		String retStr = ElecTicketApdu.byteArrayToHexString(bt);
		return retStr;
	}
}
