package com.velvalia.junhun.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds a little-endian byte buffer. index counts the bytes appended so far and must stay equal
 * to the stream size, because getLength reports it.
 */
public class ByteArrayHelper {
	
	public static final String DECODE_CHARSET = "UTF-16LE";
	public static final byte TRUE = 1;
	public static final byte FALSE = 0;

	private int index = 0;
	private ByteArrayOutputStream byteOut = null;
	
	public ByteArrayHelper(){
		this.byteOut = new ByteArrayOutputStream();
	}
	
	public void appendInt(int nVal){
		this.appendNum(nVal, 4);
	}
	
	public void appendByte(byte byteVal){
		this.byteOut.write(byteVal);
		this.index++;
	}
	
	public void appendString(String strVal){
		// Writes a 4-byte length prefix and then two bytes per char. Example: "ab" gives the
		// prefix 4 followed by 4 data bytes.
		this.appendString(strVal, strVal.length()<<1);
	}
	
	public void appendTDString(String strVal){
		// The 2-byte prefix holds the byte count, the prefix's two bytes and two bytes per char,
		// as CommandHelper.getTDString reads it.
		int nLen = strVal.length()<<1;
		this.appendNum(nLen + 2, 2);
		if(strVal==null){
			for(int i=0;i<nLen;i++)
				this.appendByte((byte)0);	
		}else{
			try{
				byte[] nbuf = this.getBytes(strVal);
				int nsl = nbuf.length;
				// append the string from the beginning
				for(int i=0;i<nLen;i++){
					// no more byte, so add empty byte (=0)
					if(i>=nsl)
						this.appendByte((byte)0);	
					else this.appendByte(nbuf[i]);	
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	public void appendBytes(byte[] buf){
		try{
			this.byteOut.write(buf);
			this.index += buf.length;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void appendBytes(byte[] buf, int offset, int len){
		if(buf==null || offset<0 || len<1)
			return;
		try{
			if(offset+len>buf.length){
				throw new IndexOutOfBoundsException("out of the bytes' length");
			}
			
			byte[] newBuf = new byte[len];
			for(int i=0;i<len;i++)
				newBuf[i] = buf[offset + i];
			this.byteOut.write(newBuf);
			this.index += len;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void destroy(){
		try {
			this.byteOut.close();
			this.byteOut = null;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getLength(){
		return this.index;
	}
	
	// numVal: uint to be converted to bytes (little-endian)
	// numLen: bytes length converted from numVal 
	public void appendNum(long numVal, int numLen){
		try{
			byte[] bytes = new byte[numLen];
			for (int i = numLen - 1; i >= 0; i--) {
				bytes[ i] = (byte) ((numVal >> i * 8) & 0xFF);
			}
			this.appendBytes(bytes);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The stream gets a 2-byte count here, then the 4-byte count written by appendString, then the
	 * data.
	 */
	public void appendText(String strVal){
		int nLen = strVal.length()*2;
		this.appendNum(nLen, 2);
		this.appendString(strVal, nLen);
	}
	
	/**
	 * nLen is both the prefix and the exact number of data bytes written. A shorter string is
	 * padded with zeros and a longer one is cut off.
	 */
	public void appendString(String strVal, int nLen){
		this.appendNum((long)nLen, 4);
		if(strVal==null){
			for(int i=0;i<nLen;i++)
				this.appendByte((byte)0);	
		}else{
			try{
				byte[] nbuf = this.getBytes(strVal);
				int nsl = nbuf.length;
				// append the string from the beginning
				for(int i=0;i<nLen;i++){
					// no more byte, so add empty byte (=0)
					if(i>=nsl)
						this.appendByte((byte)0);	
					else this.appendByte(nbuf[i]);	
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Each char becomes two bytes, low byte first. Example: 'A' (0x41) becomes 0x41, 0x00.
	 */
	private byte[] getBytes(String strVal){
		byte[] s;
		if(strVal==null)
			s = new byte[0];
		else{
			s = new byte[strVal.length()<<1];
			//next out put the corresponding bytes of the string
			for(int k=0, l=0;k<strVal.length();k++,l+=2) {
				char c = strVal.charAt(k);
				s[l] = (byte)(c & 0xff);
				s[l+1] = (byte)((c>>8) & 0xff);
			}
		}
		return s;
	}
	
	public void appendBoolean(boolean b){
		if(b)
			this.appendByte(TRUE);
		else this.appendByte(FALSE);
	}
	
	public byte[] toByteArray(){
		byte[] buf = this.byteOut.toByteArray();
		return buf;
	}
	
	/**
	 * The stream and index are both reset so that getLength keeps matching the stream size.
	 */
	public void clear(){
		this.byteOut.reset();
		this.index = 0;
	}
	
}
