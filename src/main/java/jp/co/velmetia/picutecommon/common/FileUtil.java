package jp.co.velmetia.picutecommon.common;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * FileUtil
 */
public final class FileUtil {

	/** 読み書きのバッファサイズ */
	private static final int BUFFER_SIZE = 8192;

	/** 圧縮ファイルの拡張子 */
	private static final String ZIP_SUFFIX = "zip";

	/** スキン構成ファイルのキーと値の区切り */
	private static final char CONFIG_SEPARATOR = '=';

	/** スキン構成ファイルのコメント行の先頭文字 */
	private static final String CONFIG_COMMENT = "#";

	/** スキン構成ファイルの文字コード */
	private static final String CONFIG_ENCODING = "UTF-8";

	/**
	 * 暗号化キー. Each byte of a file is XORed with the key byte at the same position modulo the
	 * key length, so the same transform both encrypts and decrypts. Changing the key makes files
	 * encrypted before the change unreadable.
	 */
	private static final byte[] CRYPT_KEY = {
		(byte) 0x5A, (byte) 0xC3, (byte) 0x17, (byte) 0x8E, (byte) 0x21, (byte) 0xF4, (byte) 0x6B, (byte) 0x90,
		(byte) 0x3D, (byte) 0xA7, (byte) 0x4C, (byte) 0xE9, (byte) 0x02, (byte) 0x75, (byte) 0xB8, (byte) 0x1F
	};

	private FileUtil() {
		//Empty
	}

	/**
	 * ファイルの存在を確認する.
	 *
	 * @param filePath ファイルパス
	 * @return true-ファイルが存在する、false-存在しない(ディレクトリの場合も含む)
	 */
	public static boolean checkFileExist(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			return false;
		}
		return new File(filePath).isFile();
	}

	/**
	 * ディレクトリ配下のファイル一覧を取得する.
	 * Sub directories are searched too; only files are listed, sorted by path so that the order is
	 * the same on every call.
	 *
	 * @param dirPath ディレクトリパス
	 * @return ファイル一覧、ディレクトリが存在しない場合はnull、ファイルがない場合は空のリスト
	 */
	public static List<File> getFileList(String dirPath) {
		if (StringUtil.isEmpty(dirPath)) {
			return null;
		}
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			return null;
		}
		List<File> fileList = new ArrayList<File>();
		addFiles(dir, fileList);
		return fileList;
	}

	/**
	 * ディレクトリ直下のファイル名一覧(拡張子なし)を取得する.
	 * For example "icon.png", "config" and "abc.zip" give "icon", "config" and "abc".
	 *
	 * @param dirPath ディレクトリパス
	 * @return ファイル名一覧、ファイルがない場合は空のリスト
	 */
	public static List<String> getFileNameList(String dirPath) {
		List<String> nameList = new ArrayList<String>();
		if (StringUtil.isEmpty(dirPath)) {
			return nameList;
		}
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return nameList;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile()) {
				nameList.add(removeSuffix(f.getName()));
			}
		}
		return nameList;
	}

	/**
	 * 圧縮ファイルを解凍する.
	 *
	 * @param zipFile 圧縮ファイル
	 * @param outputDir 解凍先ディレクトリ
	 * @throws IOException 読み書きに失敗した場合
	 */
	public static void unCompress(File zipFile, String outputDir) throws IOException {
		unCompress(new FileInputStream(zipFile), outputDir);
	}

	/**
	 * 圧縮データを解凍する. The stream is closed when done.
	 * Directories are created as needed. An entry whose path would lead outside outputDir stops
	 * the unpacking with an IOException.
	 *
	 * @param input 圧縮データ
	 * @param outputDir 解凍先ディレクトリ
	 * @throws IOException 読み書きに失敗した場合、不正なエントリの場合
	 */
	public static void unCompress(InputStream input, String outputDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(input));
		try {
			File baseDir = new File(outputDir);
			if (!baseDir.exists()) {
				baseDir.mkdirs();
			}
			String basePath = baseDir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(baseDir, entry.getName());
				String targetPath = target.getCanonicalPath() + (entry.isDirectory() ? File.separator : "");
				if (!targetPath.startsWith(basePath)) {
					throw new IOException("Bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					File parent = target.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
					try {
						copyStream(zis, out);
					} finally {
						out.close();
					}
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * ファイル名から圧縮ファイルかどうかを判定する.
	 *
	 * @param fileName ファイル名
	 * @return true-拡張子がzip(大文字小文字を区別しない)
	 */
	public static boolean isZipFileByFileName(String fileName) {
		return ZIP_SUFFIX.equals(getSuffix(fileName));
	}

	/**
	 * ファイル名から画像の保存形式を取得する.
	 *
	 * @param fileName ファイル名
	 * @return png-PNG、jpg/jpeg-JPEG、それ以外はnull
	 */
	public static Bitmap.CompressFormat getPictureFileSuffix(String fileName) {
		String suffix = getSuffix(fileName);
		if ("png".equals(suffix)) {
			return Bitmap.CompressFormat.PNG;
		} else if ("jpg".equals(suffix) || "jpeg".equals(suffix)) {
			return Bitmap.CompressFormat.JPEG;
		}
		return null;
	}

	/**
	 * ファイルをコピーする. The destination's folder is created if missing, and a file already
	 * there is replaced.
	 *
	 * @param srcFile コピー元
	 * @param destFile コピー先
	 * @return true-成功、false-失敗(途中まで書いたコピー先は削除する)
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = destFile.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = new BufferedInputStream(new FileInputStream(srcFile));
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			copyStream(in, out);
			out.flush();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			if (!closeQuietly(out)) {
				result = false;
			}
		}
		// Only a destination this call began writing is removed; a missing source leaves it alone.
		if (!result && out != null) {
			destFile.delete();
		}
		return result;
	}

	/**
	 * ファイルの入力ストリームを取得する. The caller closes the stream.
	 *
	 * @param filePath ファイルパス
	 * @return 入力ストリーム、開けない場合はnull
	 */
	public static InputStream fileToStream(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			return null;
		}
		try {
			return new BufferedInputStream(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * ディレクトリを中身ごと削除する. The directory itself is removed too; a file path deletes
	 * just that file, and a missing path does nothing.
	 *
	 * @param dirPath ディレクトリパス
	 */
	public static void delDir(String dirPath) {
		if (StringUtil.isEmpty(dirPath)) {
			return;
		}
		deleteRecursive(new File(dirPath));
	}

	/**
	 * スキン構成ファイルを読み込む.
	 * The file is UTF-8 text with one "key=value" a line, e.g. "skinName=Blue" or
	 * "cameraBtn_left=0.12". Keys and values are trimmed; empty lines, lines starting with "#"
	 * and lines without "=" are skipped. A value may itself contain "=".
	 *
	 * @param configPath 構成ファイルパス
	 * @return キーと値のMap(変更可能)、ファイルが存在しない場合はnull
	 * @throws IOException 読み込みに失敗した場合
	 */
	public static Map<String, String> readSkinInfoFromConfig(String configPath) throws IOException {
		if (!checkFileExist(configPath)) {
			return null;
		}
		Map<String, String> configMap = new HashMap<String, String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(configPath), CONFIG_ENCODING));
		try {
			String line;
			boolean firstLine = true;
			while ((line = reader.readLine()) != null) {
				// A byte order mark left by some editors is dropped from the first key.
				if (firstLine && line.length() > 0 && line.charAt(0) == '\uFEFF') {
					line = line.substring(1);
				}
				firstLine = false;
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith(CONFIG_COMMENT)) {
					continue;
				}
				int index = trimmed.indexOf(CONFIG_SEPARATOR);
				if (index <= 0) {
					continue;
				}
				configMap.put(trimmed.substring(0, index).trim(), trimmed.substring(index + 1).trim());
			}
		} finally {
			reader.close();
		}
		return configMap;
	}

	/**
	 * ファイルを暗号化する. A file already at the destination is replaced.
	 *
	 * @param srcPath 元ファイルパス
	 * @param encryptPath 暗号化ファイルパス
	 * @throws FileNotFoundException 元ファイルが開けない、または暗号化ファイルが作れない場合
	 * @throws IllegalStateException 書き込みに失敗した場合(途中まで書いたファイルは削除する)
	 */
	public static void fileEncrypt(String srcPath, String encryptPath) throws FileNotFoundException {
		try {
			cryptFile(srcPath, encryptPath);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			// The download task declares only FileNotFoundException, and treats any exception as
			// an encryption error.
			throw new IllegalStateException("Encryption failed: " + encryptPath, e);
		}
	}

	/**
	 * 暗号化ファイルを復号する. A file already at the destination is replaced.
	 *
	 * @param encryptPath 暗号化ファイルパス
	 * @param destPath 復号ファイルパス
	 * @throws IOException 読み書きに失敗した場合(途中まで書いたファイルは削除する)
	 */
	public static void fileDecrypt(String encryptPath, String destPath) throws IOException {
		cryptFile(encryptPath, destPath);
	}

	/**
	 * 暗号化ファイル名を取得する.
	 * Picture names lose their extension, so encrypted pictures on the SD card are not taken for
	 * images: "a.png" gives "a", "sub/b.jpg" gives "sub/b". Other names stay as they are, e.g.
	 * "abc.zip" stays "abc.zip".
	 *
	 * @param fileName 元ファイル名(サブフォルダを含んでもよい)
	 * @return 暗号化ファイル名
	 */
	public static String getEncryptFileName(String fileName) {
		if (fileName == null || getPictureFileSuffix(fileName) == null) {
			return fileName;
		}
		return fileName.substring(0, fileName.lastIndexOf('.'));
	}

	/**
	 * ファイルを変換しながらコピーする. Encryption and decryption are the same XOR transform.
	 *
	 * @param srcPath 元ファイルパス
	 * @param destPath 出力ファイルパス
	 * @throws IOException 読み書きに失敗した場合
	 */
	private static void cryptFile(String srcPath, String destPath) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(srcPath));
		File destFile = new File(destPath);
		boolean success = false;
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile));
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long position = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					for (int i = 0; i < len; i++) {
						buffer[i] ^= CRYPT_KEY[(int) (position++ % CRYPT_KEY.length)];
					}
					out.write(buffer, 0, len);
				}
				out.flush();
			} finally {
				out.close();
			}
			success = true;
		} finally {
			in.close();
			// A partly written file would pass checkFileExist later and never be rebuilt.
			if (!success) {
				destFile.delete();
			}
		}
	}

	/**
	 * ディレクトリ配下のファイルを再帰的に追加する.
	 *
	 * @param dir ディレクトリ
	 * @param fileList 追加先リスト
	 */
	private static void addFiles(File dir, List<File> fileList) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addFiles(f, fileList);
			} else {
				fileList.add(f);
			}
		}
	}

	/**
	 * ファイルまたはディレクトリを再帰的に削除する.
	 *
	 * @param file 削除対象
	 */
	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 拡張子を小文字で取得する.
	 *
	 * @param fileName ファイル名
	 * @return 拡張子、ない場合は空文字
	 */
	private static String getSuffix(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = new File(fileName).getName();
		int index = name.lastIndexOf('.');
		if (index < 0) {
			return "";
		}
		return name.substring(index + 1).toLowerCase(Locale.ENGLISH);
	}

	/**
	 * 拡張子を除いたファイル名を取得する. A leading dot, as in ".nomedia", is not an extension.
	 *
	 * @param fileName ファイル名
	 * @return 拡張子なしのファイル名
	 */
	private static String removeSuffix(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index <= 0) {
			return fileName;
		}
		return fileName.substring(0, index);
	}

	/**
	 * 入力ストリームの内容を出力ストリームへ書き込む.
	 *
	 * @param in 入力ストリーム
	 * @param out 出力ストリーム
	 * @throws IOException 読み書きに失敗した場合
	 */
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * ストリームを閉じる.
	 *
	 * @param stream ストリーム
	 * @return true-閉じた(nullも含む)、false-閉じる際に失敗した
	 */
	private static boolean closeQuietly(Closeable stream) {
		if (stream == null) {
			return true;
		}
		try {
			stream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
