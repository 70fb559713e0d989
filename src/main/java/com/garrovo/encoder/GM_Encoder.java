/*
 * Wraps a native encoder whose state lives in a 4096-byte array that create allocates and every
 * native call receives. create must come first, because m_enc is null until then, and destroy
 * passes the same array back to the native side. Settings such as ecl, version, module and qz
 * sizes, dpi and colors go through setters that return the native result code. encode_data or
 * encode_file then builds an image whose bytes are read with get_bmp_data_size and get_bmp_data.
 * encode chains these steps and turns the bytes into an Android Bitmap.
 */
package com.garrovo.encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GM_Encoder {
	
	/**
	 * Fixed size of the byte array handed to every native call as encoder state.
	 */
	private final static int ENC_HANDLE_SIZE = 4096;
	private byte[] m_enc;
	
	/**
	 * Each call allocates a fresh state array and returns the native create result.
	 */
	public int create() { 
		m_enc = new byte[ENC_HANDLE_SIZE];		
		return create_jni(m_enc);
	}
	public void destroy() { destroy_jni(m_enc); }
	
	public int set_min_ecl(int level) { return set_min_ecl_jni(m_enc, level); }
	public int get_min_ecl() { return get_min_ecl_jni(m_enc); }
	public int get_actual_ecl() { return get_actual_ecl_jni(m_enc); } 
	
	public int set_encode_ver(int ver) { return set_encode_ver_jni(m_enc, ver); }		
	public int get_encode_ver() { return get_encode_ver_jni(m_enc); }
	public int get_actual_ver() { return get_actual_ver_jni(m_enc); }
	
	public int set_module_size(int size) { return set_module_size_jni(m_enc, size); }
	public int set_module_width(int size) { return set_module_width_jni(m_enc, size); }
	public int set_module_height(int size) { return set_module_height_jni(m_enc, size); }
	
	public int set_qz_size(int size) { return set_qz_size_jni(m_enc, size); }
	public int set_qz_left(int size) { return set_qz_left_jni(m_enc, size); }
	public int set_qz_right(int size) { return set_qz_right_jni(m_enc, size); }
	public int set_qz_top(int size) { return set_qz_top_jni(m_enc, size); }
	public int set_qz_bottom(int size) { return set_qz_bottom_jni(m_enc, size); }
			
	public int set_dpi(int dpi) { return set_dpi_jni(m_enc, dpi); }
	public int get_dpi() { return get_dpi_jni(m_enc); }
	
	public int set_dark_color(int color) { return set_dark_color_jni(m_enc, color); }
	public int get_dark_color() { return get_dark_color_jni(m_enc); }
	
	public int set_light_color(int color) { return set_light_color_jni(m_enc, color); }
	public int get_light_color() { return get_light_color_jni(m_enc); }

	public int set_dark_bit(int bit) { return set_dark_bit_jni(m_enc, bit); }
	public int get_dark_bit() { return get_dark_bit_jni(m_enc); }
	
	public int encode_data(byte[] data, int len) { return encode_data_jni(m_enc, data, len); }	
	public int encode_file(String fileName) { 	
		// getBytes uses the platform default charset, so the native side receives the name in that
		// encoding.
		byte[] fileName_b = fileName.getBytes();	
		return encode_file_jni(m_enc, fileName_b);
	}			
	
	/**
	 * ver and ecl are passed in rather than taken from the values set earlier, so sizes can be
	 * queried for any combination.
	 */
	public int get_image_width(int ver, int ecl) { return get_image_width_jni(m_enc, ver, ecl); }
	public int get_image_height(int ver, int ecl) { return get_image_height_jni(m_enc, ver, ecl); }
	
	public int get_bmp_data_size() { return get_bmp_data_size_jni(m_enc); }		
	public int get_bmp_data(byte[] data) { return get_bmp_data_jni(m_enc, data); }
	
	public int save_bmp(String fileName) { 
		byte[] fileName_b = fileName.getBytes();	
		return save_bmp_jni(m_enc, fileName_b); 
	}
	
	public Bitmap encode(String data){
		// The text is encoded with the platform default charset, and its byte length is passed,
		// not its character count.
		byte [] data_b = data.getBytes();
		// Only a negative native result counts as failure; zero or positive continues.
		if(encode_data(data_b, data_b.length) < 0)
			return null;
		// A size of zero or less means no image is available, so no empty buffer is allocated.
		int bmpData_size = get_bmp_data_size();
		if(bmpData_size <= 0 )
			return null;
		
		// The buffer is sized exactly to the reported size for the native side to fill.
		byte[] bmpData = new byte[bmpData_size];
		if( get_bmp_data(bmpData) < 0 )
			return null;
		
		// BitmapFactory returns null when the bytes are not a decodable image, so encode can also
		// yield null here.
		return BitmapFactory.decodeByteArray(bmpData, 0, bmpData_size);
	}

	static {
		// Loads the native library at class initialization, before any instance can call a native
		// method.
		System.loadLibrary("GM_EncoderJNI");
	}	
		
	private native int set_min_ecl_jni(byte[] enc, int level);
	private native int get_min_ecl_jni(byte[] enc);
	private native int get_actual_ecl_jni(byte[] enc);
	
	private native int set_encode_ver_jni(byte[] enc, int ver);
	private native int get_encode_ver_jni(byte[] enc);
	private native int get_actual_ver_jni(byte[] enc);
	
	private native int get_image_width_jni(byte[] enc, int ver, int ecl);
	private native int get_image_height_jni(byte[] enc, int ver, int ecl);
	
	private native int set_module_size_jni(byte[] enc, int size);
	private native int set_module_width_jni(byte[] enc, int size);
	private native int set_module_height_jni(byte[] enc, int size);
	
	private native int set_qz_size_jni(byte[] enc, int size);	
	private native int set_qz_left_jni(byte[] enc, int size);
	private native int set_qz_right_jni(byte[] enc, int size);
	private native int set_qz_top_jni(byte[] enc, int size);
	private native int set_qz_bottom_jni(byte[] enc, int size);
	
	private native int set_dpi_jni(byte[] enc, int dpi);
	private native int get_dpi_jni(byte[] enc);
	
	private native int set_dark_color_jni(byte[] enc, int color);
	private native int get_dark_color_jni(byte[] enc);
	
	private native int set_light_color_jni(byte[] enc, int color);
	private native int get_light_color_jni(byte[] enc);

	private native int set_dark_bit_jni(byte[] enc, int bit);
	private native int get_dark_bit_jni(byte[] enc);
	
	private native int encode_data_jni(byte[] enc, byte[] data, int len);
	private native int encode_file_jni(byte[] enc, byte[] fileName);	
	
	private native int get_bmp_data_size_jni(byte[] enc);
	private native int get_bmp_data_jni(byte[] enc, byte[] data);
	private native int save_bmp_jni(byte[] enc, byte[] fileName);

	private native int create_jni(byte[] enc);	
	private native void destroy_jni(byte[] enc);

	
};
