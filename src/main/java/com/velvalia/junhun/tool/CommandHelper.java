/*
 * Reads values one after another from a byte array, with a cursor that starts at 0 and moves
 * forward on each getter. Numbers are little-endian. The int, long, byte-array and string reads
 * return 0 or null without moving the cursor when too few bytes remain; getByte has no such check.
 * Strings are UTF-16LE, either a fixed-width field or a TD string with a 2-byte length prefix, as
 * ByteArrayHelper.appendTDString writes it.
 */
package com.velvalia.junhun.tool;

public class CommandHelper {

	public static final String DEFAULT_DECODE_CHARSET = "UTF-16LE";
	public static final int DEFAULT_INT_LEN = 4;
	private static final String TAG = "CommandHelper";

	private byte[] body = null;
	private int offset = 0;

	public CommandHelper(byte[] body) {
		this.body = body;
	}

	public int getCurrPos() {
		return this.offset;
	}

	public void setCurrPos(int nCurrPos) {
		// Clamps to the last index rather than the end, so a position past the array lands on its
		// final byte.
		this.offset = (nCurrPos >= body.length) ? body.length - 1 : nCurrPos;
	}

	public byte getByte() {
		byte retValue = this.body[this.offset++];
		this.printLog(retValue + "");
		return retValue;
	}

	public int getInt(int intLen) {
		if (this.offset + intLen <= body.length) {
			int retValue = 0;
			for (int ioff = 0; ioff < intLen; ioff++) {
				// For example, bytes 0x34 0x12 with intLen 2 give 0x1234. With intLen 4 the top
				// byte reaches the sign bit, so values from 0x80000000 up come back negative.
				retValue |= (body[this.offset + ioff] & 0xFF) << (ioff * 8);
			}
			this.offset += intLen;
			this.printLog(retValue + "");
			return retValue;
		} else {
			return 0;
		}
	}

	public long getLong(int intLen) {
		if (this.offset + intLen <= body.length) {
			long retValue = 0;
			for (int ioff = 0; ioff < intLen; ioff++) {
				retValue |= ((long) (body[this.offset + ioff] & 0xFF)) << (ioff * 8);
			}
			this.offset += intLen;
			this.printLog(retValue + "");
			return retValue;
		} else {
			return 0;
		}
	}

	public int getInt() {
		return this.getInt(DEFAULT_INT_LEN);
	}

	public byte[] getByteArr(int intLen) {
		byte data[] = null;

		if (this.offset + intLen > this.body.length) {
			data = null;
		} else {
			data = new byte[intLen];
			System.arraycopy(this.body, this.offset, data, 0, intLen);
			this.offset += intLen;
		}
		return data;
	}

	public String getTDString() {
		int nLen = this.getInt(2);
		// The prefix counts its own two bytes, so a prefix of 8 leaves a 6-byte field, which holds
		// three chars.
		return this.getString(nLen - 2);
	}

	public String getString(int length) {
		String str = null;
		if (this.offset + length > this.body.length) {
			str = null;
		} else {
			try {
				int strLen = 0;
				int ioff = 0;

				// count bytes up to the UTF-16LE null terminator
				while (ioff < length
						&& this.offset + ioff + 1 <= this.body.length
						&& (this.body[this.offset + ioff] != 0 || this.body[this.offset
								+ ioff + 1] != 0)) {
					strLen += 2;
					ioff += 2;
				}

				// The cursor always moves by the full field length, not by the decoded size. For a
				// length of 8 holding 'A',0,'B',0,0,0,0,0, the scan stops at offset 4, two chars
				// decode and the cursor moves 8. A field that starts with a zero char gives null
				// rather than an empty string, and the field is still skipped.
				if (strLen == 0) {
					this.offset += length;
					return null;
				} else {
					str = this.decodeBytes(this.body, this.offset, strLen);
					this.offset += length;
					this.printLog(str);
				}
			} catch (Exception ex) {
				str = null;
				ex.printStackTrace();
			}
		}
		return str;
	}

	private String decodeBytes(byte[] body, int offset, int len) {
		StringBuffer buf = new StringBuffer();
		char c;
		int curIndex;
		for (int ib = 0; ib < len; ib++) {
			if (ib % 2 != 0) {
				curIndex = ib + offset;
				// Each odd index joins the previous byte, as the low half, with this byte, as the
				// high half, to form one UTF-16 code unit.
				c = (char) (((body[curIndex -1] & 0xFF)) | ((body[curIndex] & 0xFF) << 8));
				buf.append(c);
			}
		}
		return buf.toString();
	}
	
	private void printLog(String content){
	}
}
