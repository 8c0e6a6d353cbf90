/*
 * Builds the raw command byte arrays sent to the secure element for the ticket application,
 * logging each in hex before returning it, plus the hex conversions the service layer applies to
 * requests and responses. Each command starts with a 5-byte header of class, instruction, two
 * parameters and a length byte; select, insertRecord and exterAuth append a data field after it,
 * while the other commands come from buildHeader alone.
 */
package cn.gov.gallador.mobile.electicket.service;

import android.util.Log;

/**
 * 封装电子客票相关apdu指令
 *
 */
public class ElecTicketApdu {
	
	/**
	 * 选择电影票应用
	 * @param aid
	 * @return
	 * @throws Exception
	 */
	static byte[] select(byte[] aid) throws Exception {
		int offset = 0;
		byte[] select = new byte[aid.length + 5];

		byte len = (byte)aid.length;
		
		select[offset++] = 0x00;
		select[offset++] = (byte)0xA4;
		select[offset++] = 0x04;
		select[offset++] = 0x00;
		// The length byte is aid.length cast to a byte, so only AIDs up to 255 bytes are encoded
		// correctly; a 16-byte AID yields a 21-byte command.
		select[offset++] = len;
		
		System.arraycopy(aid, 0, select, offset, aid.length);
		
		Log.v("select:", byteArrayToHexString(select));
		return select;
	}
	
	/**
	 * 写记录
	 * @return
	 * @throws Exception
	 */
	static byte[] insertRecord(byte[] rec, int recNo) throws Exception{
		int offset = 0;
		byte[] insertRecord = new byte[rec.length + 5];
		byte rno = (byte)recNo;
		
		insertRecord[offset++] = 0x00;
		insertRecord[offset++] = (byte)0xdc;
		// The record number goes in the first parameter byte; the reads in ElecTicketService use
		// numbers 1 to 5.
		insertRecord[offset++] = rno;
		insertRecord[offset++] = 0x14;
		insertRecord[offset++] = (byte)rec.length;
		
		System.arraycopy(rec, 0, insertRecord, offset, rec.length);
		Log.v("insert:", byteArrayToHexString(insertRecord));
		return insertRecord;
	}
	
	/** 
	 * 读记录
	 * @param recno
	 * @return
	 * @throws Exception
	 */
	static byte[] readRecord(int recno) throws Exception{
		byte rno = (byte)recno;
		byte[] readRecord = new byte[5];
		readRecord = buildHeader((byte)0x00, (byte)0xb2, rno, (byte)0x14, (byte)0x00);
		Log.v("readRecord:", byteArrayToHexString(readRecord));
		return readRecord;
	}
	
	/**
	 * 读SE卡ID号
	 * @return
	 * @throws Exception
	 */
	static byte[] readSerino() throws Exception{
		byte[] readSerino = new byte[5];
		// Asks for 0x10, that is 16 bytes, which ElecTicketService.readSerino then cuts to 32 hex
		// digits.
		readSerino = buildHeader((byte)0x00, (byte)0xb0, (byte)0x81, (byte)0x00, (byte)0x10);
		Log.v("readSerino:", byteArrayToHexString(readSerino));
		return readSerino;
	}
	
	/**
	 * 取随机数
	 * @param len
	 * @return
	 * @throws Exception
	 */
	static byte[] genRandom(byte len) throws Exception{
		// Only 4- or 8-byte challenges are allowed; ElecTicketService asks for 8.
		if(len != 0x04 && len != 0x08)
			throw new Exception("指定随机数长度不正确！");
		byte[] genRandom = new byte[5];
		genRandom = buildHeader((byte)0x00, (byte)0x84, (byte)0x00, (byte)0x00, len);
		Log.v("genRandom:", byteArrayToHexString(genRandom));
		return genRandom;
	}
	
	/**
	 * 外部认证
	 * @param dataEnc
	 * @return
	 * @throws Exception
	 */
	static byte[] exterAuth(byte[] dataEnc) throws Exception{
		int offset = 0;
		// Fixed 13 bytes: 5 header bytes plus the 8-byte encrypted challenge; a shorter dataEnc
		// leaves trailing zeros, and a longer one makes arraycopy throw.
		byte[] exterAuth = new byte[13];
		exterAuth[offset++] = 0x00;
		exterAuth[offset++] = (byte)0x82;
		exterAuth[offset++] = 0x00;
		exterAuth[offset++] = 0x03;
		exterAuth[offset++] = 0x08;
		
		System.arraycopy(dataEnc, 0, exterAuth, offset, dataEnc.length);
		
		Log.v("exterAuth:", byteArrayToHexString(exterAuth));
		return exterAuth;
	}
	
	/**
	 * 字节数组16进制字符串表示
	 * @param data
	 * @return
	 */
	static String byteArrayToHexString(byte[] data) {
        if (data == null)
            return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int unsignByte = 0;
            if (data[i] >= 0)
                unsignByte = data[i];
            else
                unsignByte = data[i] + 256;

            if (unsignByte < 0x10)
                buf.append('0');
            buf.append(Integer.toHexString(unsignByte));
        }
        return buf.toString().toUpperCase();
    }
	
	/**
	 * 将16进制数字解码成字节数组,比如 "000A" ，解码后变为byte[]{0,10};
	 * 
	 * @param data
	 * @return
	 */
	static byte[] hexStringToByteArray(String data) {
		byte[] bts = null;
		if (data == null || data.length() == 0 || (data.length() % 2) != 0)
			return bts;
		bts = new byte[data.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			String ch = data.substring(i * 2, (i + 1) * 2);
			try {
				// Example: "FF" parses to 255 and the cast gives -1; a pair that is not hex
				// becomes 0, while null, empty or odd-length input returns null.
				bts[i] = (byte)Integer.parseInt(ch, 16);
			} catch (Exception e) {
				bts[i] = 0;
			}

		}
		return bts;
	}
	
	/**
	 * 构造5字节APDU头
	 * @param ins
	 * @param insn
	 * @param p1
	 * @param p2
	 * @param p3
	 * @return
	 */
	static byte[] buildHeader(byte ins, byte insn, byte p1, byte p2, byte p3){
		byte[] bts = new byte[5];
		bts[0] = ins;
		bts[1] = insn;
		bts[2] = p1;
		bts[3] = p2;
		bts[4] = p3;
		return bts;
	}

}
