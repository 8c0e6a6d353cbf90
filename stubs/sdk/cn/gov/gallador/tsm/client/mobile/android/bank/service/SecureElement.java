// Stand-in for the secure element behind the TSM client's service: one applet (its AID given)
// with five records, answering the APDUs ElecTicketApdu builds. It holds no keys, so EXTERNAL
// AUTHENTICATE is accepted after any GET CHALLENGE; every other answer follows ISO 7816-4.
package cn.gov.gallador.tsm.client.mobile.android.bank.service;

import java.security.SecureRandom;
import java.util.Arrays;

public class SecureElement extends IServiceForBank.Stub {
	private static final byte[] OK = { (byte) 0x90, 0x00 };
	private final byte[] aid;
	private final byte[] serial = new byte[16];
	private final byte[][] records = new byte[5][];
	private boolean connected, selected, challenged, authenticated;

	public SecureElement(byte[] aid, byte[] serial) {
		this.aid = aid;
		System.arraycopy(serial, 0, this.serial, 0, 16);
	}

	@Override
	public byte[] openSEChannel(byte[] aid) {
		connected = Arrays.equals(aid, this.aid);
		selected = connected;
		return connected ? OK : null;
	}

	@Override
	public boolean closeSEChannel() {
		connected = selected = challenged = authenticated = false;
		return true;
	}

	@Override
	public boolean isSEConnected() {
		return connected;
	}

	@Override
	public byte[] sendAPDU(byte[] apdu) {
		if (!connected) {
			return sw(0x6985);
		}
		if (apdu.length < 5) {
			return sw(0x6700);
		}
		int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p3 = apdu[4] & 0xFF;
		int dataLen = apdu.length - 5;
		switch (ins) {
		case 0xA4: // SELECT
			selected = p3 == dataLen && Arrays.equals(Arrays.copyOfRange(apdu, 5, apdu.length), aid);
			return sw(selected ? 0x9000 : 0x6A82);
		case 0xB0: // READ BINARY: the serial number
			return withSw(serial);
		case 0x84: // GET CHALLENGE
			byte[] random = new byte[p3];
			new SecureRandom().nextBytes(random);
			challenged = true;
			return withSw(random);
		case 0x82: // EXTERNAL AUTHENTICATE
			if (p3 != dataLen || dataLen != 8) {
				return sw(0x6700);
			}
			authenticated = challenged;
			challenged = false;
			return sw(authenticated ? 0x9000 : 0x6985);
		case 0xDC: // UPDATE RECORD
			if (p3 != dataLen) {
				return sw(0x6700);
			}
			if (!authenticated) {
				return sw(0x6982);
			}
			if (p1 < 1 || p1 > 5) {
				return sw(0x6A83);
			}
			records[p1 - 1] = Arrays.copyOfRange(apdu, 5, apdu.length);
			return sw(0x9000);
		case 0xB2: // READ RECORD
			if (!selected) {
				return sw(0x6985);
			}
			if (p1 < 1 || p1 > 5 || records[p1 - 1] == null) {
				return sw(0x6A83);
			}
			return withSw(records[p1 - 1]);
		default:
			return sw(0x6D00);
		}
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	private static byte[] withSw(byte[] data) {
		byte[] r = Arrays.copyOf(data, data.length + 2);
		r[data.length] = (byte) 0x90;
		return r;
	}
}
