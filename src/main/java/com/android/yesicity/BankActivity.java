/*
 * Binds to the bank service of the package in TSM_PACKAGE when the screen is created. The write
 * button is enabled only while mService holds a live interface. A click opens an ElecTicketService
 * session for the typed AID and derives a key from MASTER_KEY. It then inserts the record's UTF-8
 * bytes as hex into record 1, reads record 1 back and shows the decoded text, and finally logs the
 * session out. mService is shared by the connection callbacks and onClick; the service is unbound
 * in onDestroy only when binding succeeded.
 */
package com.android.yesicity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gov.gallador.mobile.electicket.service.ElecTicketService;
import cn.gov.gallador.tsm.client.mobile.android.bank.service.IServiceForBank;

import java.nio.charset.Charset;

/**
 * The e-ticket screen: writes the order's record (extra "record") into the applet whose AID
 * (extra "aid") AfterFoodOrderFragment fetched, through the TSM client's IServiceForBank, and
 * shows what the secure element reads back.
 */
public class BankActivity extends Activity implements ServiceConnection, View.OnClickListener {
	/**
	 * setPackage makes the bind intent explicit to this package, so only a service there can
	 * answer the action.
	 */
	public static final String TSM_PACKAGE = "cn.gov.gallador.tsm.client.mobile.android";
	/** The ticket applets' master key, diversified per card by ElecTicketService. */
	private static final String MASTER_KEY = "407269C2C00616003BC165B759A6D2B7";
	/**
	 * Used both to encode the record and to decode what is read back, so the round trip yields the
	 * same text.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private IServiceForBank mService;
	private EditText aidEdit;
	private TextView result;
	private Button write;
	/**
	 * True only when bindService returned true; onDestroy relies on it, because unbinding a
	 * connection that was never bound throws IllegalArgumentException.
	 */
	private boolean bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		aidEdit = (EditText) findViewById(R.id.editText_aid);
		// Pre-filled from the "aid" extra; the user may still edit it, and onClick trims whatever
		// is there.
		aidEdit.setText(getIntent().getStringExtra("aid"));
		result = (TextView) findViewById(R.id.showResult);
		write = (Button) findViewById(R.id.button1);
		write.setOnClickListener(this);
		// Stays disabled until onServiceConnected receives a usable interface.
		write.setEnabled(false);
		Intent intent = new Intent(IServiceForBank.class.getName());
		intent.setPackage(TSM_PACKAGE);
		// bindService returns false when no matching service exists or the bind is refused; the
		// button then stays disabled and the error text is shown.
		bound = bindService(intent, this, BIND_AUTO_CREATE);
		if (!bound) {
			result.setText("未连接安全芯片");
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// asInterface returns null for a null binder, which is why the result is checked before
		// enabling the button.
		mService = IServiceForBank.Stub.asInterface(binder);
		write.setEnabled(mService != null);
		if (mService == null) {
			result.setText("未连接安全芯片");
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Called when the service's process goes away; clicks are blocked until the system
		// reconnects.
		mService = null;
		write.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		String aid = aidEdit.getText().toString().trim();
		// A missing "record" extra makes getBytes throw below, and the catch shows it as a failed
		// write.
		String record = getIntent().getStringExtra("record");
		ElecTicketService service = null;
		try {
			// Built inside the try so constructor failures are caught too; service stays null
			// then, and the finally block skips logout.
			service = new ElecTicketService(mService, aid);
			String key = service.getKeyLevel3(MASTER_KEY);
			// A false insert yields "", which fails the check below. Example: record "AB" is hex
			// "4142"; a read of "41429000" ends in the ISO 7816 success word 9000.
			String hex = service.insert(aid, toHex(record.getBytes(UTF8)), key, 1) ? service.readRecord(1) : "";
			// More than 4 characters means at least one data byte besides the status word. The
			// suffix is then stripped and decoded: "4142" gives "AB".
			if (hex.length() > 4 && hex.endsWith("9000")) {
				result.setText("电子票已写入：" + new String(fromHex(hex.substring(0, hex.length() - 4)), UTF8));
			} else {
				result.setText("写入失败 " + hex);
			}
		} catch (Exception e) {
			result.setText("写入失败 " + e.getMessage());
		} finally {
			if (service != null) {
				// Runs on success, on a failed check and after an exception, so every opened
				// session is closed.
				service.logout();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (bound) {
			unbindService(this);
		}
		super.onDestroy();
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking turns the signed byte into 0..255, so -1 prints as "FF" rather than a
			// sign-extended value.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// Two hex digits per byte; an odd length drops the last digit, so "414" yields one byte.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// A non-hex pair throws NumberFormatException, which onClick reports as a failed
			// write.
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
