/*
 * Static helpers for app file I/O. The asset and private-file helpers reach the context through
 * the BasicApplication singleton, so that instance must exist before they are called. Asset
 * streams and file streams go through readStringFromInputStream, which decodes UTF-8 text.
 * writeToFile copies raw bytes from any stream into a file and closes both streams.
 */
package io.influx.library.utils;

import android.content.Context;

import io.influx.library.basic.BasicApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 读取assets目录下的文件
	 * 
	 * @param fileName assets中的文件名
	 * @return 文件的输入流
	 */
	public static InputStream loadFileFromAsset(String fileName) throws IOException {
		return BasicApplication.getInstance().getAssets().open(fileName);
	}

	/**
	 * 获取应用私有目录下的文件（目录不存在时创建目录，文件本身不创建）
	 * 
	 * @param dirName 子目录名，为null时直接放在私有目录下
	 * @param fileName 文件名
	 * @param isCache true放在缓存目录(cache)，false放在文件目录(files)
	 * @param isExternal true放在外部存储的应用私有目录，false放在内部存储
	 * @return 文件
	 */
	public static File getPrivateFile(String dirName, String fileName, boolean isCache, boolean isExternal) {
		Context context = BasicApplication.getInstance();
		File root;
		if (isExternal) {
			// A null type asks for the root of the app's external files directory rather than a
			// typed subdirectory.
			root = isCache ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
		} else {
			root = isCache ? context.getCacheDir() : context.getFilesDir();
		}
		// With a null dirName the file sits directly in the chosen root. mkdirs also creates any
		// missing parent directories.
		File dir = dirName == null ? root : new File(root, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only directories are created, so the returned File may not exist yet and readers must
		// check exists().
		return new File(dir, fileName);
	}

	/**
	 * 读取文件内容
	 * 
	 * @param file 文件
	 * @param closeStream 不起作用：流由这里打开，读完总是关闭
	 * @return 文件内容，文件不存在或读取失败返回null
	 */
	public static String readStringFromFile(File file, boolean closeStream) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			// The FileInputStream constructor throws an IOException if the file is gone. So a file
			// deleted between the exists() check and this line also yields null.
			return readStringFromInputStream(new FileInputStream(file), true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以UTF-8读取输入流的全部内容
	 * 
	 * @param is 输入流
	 * @param closeStream 读完后是否关闭流，false时由调用者自己关闭
	 * @return 内容
	 */
	public static String readStringFromInputStream(InputStream is, boolean closeStream) throws IOException {
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			char[] buffer = new char[1024];
			int len;
			// Only len chars of each read are appended, because the last read usually fills the
			// 1024-char buffer only partly.
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
		} finally {
			// This runs in finally, so with closeStream true the stream is closed even when
			// decoding throws.
			if (closeStream) {
				is.close();
			}
		}
		return sb.toString();
	}

	/**
	 * 把输入流写入文件（覆盖原内容），写完关闭输入流
	 * 
	 * @param file 目标文件
	 * @param is 输入流
	 */
	public static void writeToFile(File file, InputStream is) throws IOException {
		// FileOutputStream truncates an existing file, which is how old content is replaced rather
		// than appended to.
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			// Bytes are copied in 4096-byte chunks until read returns -1 at end of stream.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
		} finally {
			os.close();
			is.close();
		}
	}
}
