/*
 * Decompresses gzip data, either from a byte array or from a whole stream, and can decode the
 * result as UTF-8 text. decompressToString reads the caller's stream fully with readAllBytes,
 * passes those bytes to decompress, and decodes the output. decompress wraps the bytes in a
 * GZIPInputStream and drains it with the same readAllBytes. readAllBytes relies on copyStream,
 * which moves data in 4096-byte chunks and closes neither stream, so the caller's input stream
 * stays open.
 */
package com.evrotia.commerce.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

	/**
	 * gzip解压
	 */
	public static byte[] decompress(byte[] data) throws Exception {
		byte[] output = new byte[0];
		ByteArrayInputStream byteArrayInputStream = null;
		GZIPInputStream gzipInputStream = null;
		try {
			byteArrayInputStream = new ByteArrayInputStream(data);
			// The GZIPInputStream constructor reads the gzip header at once, so input that is not
			// gzip fails here before any data is inflated.
			gzipInputStream = new GZIPInputStream(byteArrayInputStream);
			output = readAllBytes(gzipInputStream);
		} catch (Exception e) {
			throw e;
		} finally {
			if (byteArrayInputStream != null) {
				byteArrayInputStream.close();
			}
			if (gzipInputStream != null) {
				gzipInputStream.close();
			}
		}
		return output;
	}
	
	/**
     * 解压字符串, 失败时返回 null
     */
    public static String decompressToString(InputStream inputStream) {
        String output = null;
        try {
			// Any failure, such as a truncated or non-gzip body, is printed and swallowed, so
			// callers must treat a null return as failure.
			byte[] result = decompress(readAllBytes(inputStream));
			output = new String(result, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
        return output;
    }

    /**
     * 读取全部byte[] 返回
     */
    public static byte[] readAllBytes(InputStream inputStream) throws Exception {
        byte[] bytesBack = new byte[0];
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            copyStream(inputStream, byteArrayOutputStream);
            bytesBack = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    throw e;
                }
            }
        }
        return bytesBack;
    }

    /**
     * 将input中的数据写到output里面, 返回写入的字节数
     * <p>
     * 注意: 两者都不会关闭
     */
    public static int copyStream(InputStream input, OutputStream output) throws Exception {
        int count = 0;
        try {
            byte[] buffer = new byte[4096];
            int n = 0;
            // Each read returns between 1 and 4096 bytes, or -1 at end of stream; only the first n
            // bytes of the buffer are valid, so exactly n are written.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }

        } catch (Exception e) {
            throw e;
        }
        return count;
    }
}
