/*
 * Stand-in for the SMS network, which the emulator lacks: Connector.open("sms://...") loads this
 * class, and send prints the address and the text to standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public final class Connection implements ConnectionImplementation, MessageConnection, TextMessage {

	private String address;

	private String text;

	public javax.microedition.io.Connection openConnection(String _name, int _mode, boolean _timeouts) {
		Connection _conn = new Connection();
		_conn.address = _name;
		return _conn;
	}

	public Message newMessage(String _type) {
		return this;
	}

	public void setPayloadText(String _text) {
		text = _text;
	}

	public void send(Message _msg) throws IOException {
		// "sms://" with no number after it has nowhere to go
		if (address.length() <= 6) {
			throw new IOException("no number");
		}
		System.out.println("SMS " + address + " " + text);
	}

	public void close() {
	}
}
