/*
 * Derives a card-specific 3DES key from a master key and a 32-hex-digit factor by two rounds of
 * DESede ECB encryption, along with the hex conversions and provider setup this needs.
 * disperKeyBySoftAlgorithm splits the factor into halves, initDisper widens each half to a 16-byte
 * block, and des3_ECB_encryption encrypts that block under the current key, whose output becomes
 * the key for the next round. getProvierName registers the BouncyCastle provider when first needed
 * and records that in a static flag.
 */
package cn.gov.gallador.mobile.electicket.common;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 密钥分散
 * 
 */
public class DisperKey {

    public final static String ENCRYPTION_ALGO = "DESede";
	private static String PROVIDER_NAME = "BC";
	/**
	 * Static, so one flag is shared by every caller in the process; once set, the provider is only
	 * added again if it is no longer registered.
	 */
	private static boolean ISDECIDE = false;
	
	
	/**
	 * 软算法分散密钥
	 * 注：分散因子长度为32位16进制数
	 * @param key 主密钥
	 * @param disper 分散因子
	 * @return
	 * @throws Exception
	 */
	public static byte[] disperKeyBySoftAlgorithm(byte[] key, String disper) throws Exception{
		if(null != disper){
			if(disper.length() != 32)
				throw new Exception("disper长度必须为32位!");
			
			// Each 16-hex half gives 8 bytes, widened to 16 and encrypted as two ECB blocks, so
			// the 16-byte result directly serves as the next round's key; a null factor skips both
			// rounds and returns the key unchanged.
			key = des3_ECB_encryption(key, initDisper(hexStringToByteArray(disper.substring(0, 16))));
			key = des3_ECB_encryption(key, initDisper(hexStringToByteArray(disper.substring(16))));
		}
		return key;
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
				bts[i] = (byte)Integer.parseInt(ch, 16);
			} catch (Exception e) {
				bts[i] = 0;
			}

		}
		return bts;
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
	
	
	static byte[] initDisper(byte[] disper){
		byte[] disperReverse = new byte[disper.length];
		byte[] disperNew = new byte[disper.length * 2];
		for(int i = 0; i < disper.length; i++){
			// Example: 0x12 becomes 0xED; the result is the 8 factor bytes followed by their
			// complements, so both arraycopy calls need at least 8 input bytes.
			disperReverse[i] = (byte)(~disper[i]);
		}
		System.arraycopy(disper, 0, disperNew, 0, 8);
		System.arraycopy(disperReverse, 0, disperNew, 8, 8);
		return disperNew;
	}
	
	/**
	 * 3des ECB加密算法
	 * @param des3key
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] des3_ECB_encryption(byte[] des3key, byte[] data) throws Exception{
		des3key = transferKeyFrom16To24(des3key);
		DESedeKeySpec key = new DESedeKeySpec(des3key);
    	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ENCRYPTION_ALGO, getProvierName());
		
    	Key secretKey = keyFactory.generateSecret(key);
		
		// With NoPadding the data must be a whole number of 8-byte blocks, which the 8- and
		// 16-byte inputs used here are.
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGO + "/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return cipher.doFinal(data);
	}
	
	/**
	 * 转换为24字节密钥
	 * @param key
	 * @return
	 */
	private static byte[] transferKeyFrom16To24(byte[] key){
		if(key.length == 16){
			byte[] tempKey = new byte[24];
			System.arraycopy(key, 0, tempKey, 0, key.length);
			// A 16-byte key K1K2 becomes K1K2K1 by repeating its first 8 bytes; any other length
			// is passed on as is.
			System.arraycopy(key, 0, tempKey, key.length, 8);
			key = tempKey;
		}
		return key;
	}
	
	/**
	 * 获取可用的加密算法提供者
	 */
	static String getProvierName() {
		if (ISDECIDE) {
			if (Security.getProvider(PROVIDER_NAME) != null) {
				return PROVIDER_NAME;
			}
		}
		Security.addProvider(new BouncyCastleProvider());
		ISDECIDE = true;
		return PROVIDER_NAME;
	}
}
