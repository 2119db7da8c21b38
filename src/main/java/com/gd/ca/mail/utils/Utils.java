/*
 * Gathers static helpers for the mail app. They handle paths and cleanup under the CaMail folder
 * on external storage, attachment thumbnails and file-type icons, and checks for an existing mail
 * account or security key. They also add a contact row and read the app version. The storage
 * helpers build on getSdFile, and deleteDirectory recurses through deleteFile.
 */
package com.gd.ca.mail.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.gd.ca.mail.R;
import com.gd.ca.mail.contact.databases.ContactDbManager;
import com.velrolor.UKeyManageInterface;
import com.velrolor.api.SecEngineException;

import java.io.File;
import java.util.List;

public class Utils {


	/**
	 * Only builds the File; the folder is not created here.
	 */
	public static File getSdFile() {
		String sdcardPath = Environment.getExternalStorageDirectory()
				.toString();
		String attachmentDefaultPath = sdcardPath + "/CaMail";
		return new File(attachmentDefaultPath);
	}

	// 缓存
		public static float getCacheFileSize(File file) {
			// Sums file sizes in megabytes recursively, so a 1,572,864-byte file adds 1.5. A
			// missing path or an empty directory yields 0, and directories add nothing of their
			// own.
			float size = 0;
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					if (null != files)
						for (File child : files) {
							size += getCacheFileSize(child);
						}
						
						
				} else {
					size = file.length()
							/ (float) 1024 / 1024;

				}

			}
			return size;

		}

	/**
	 * Returns the same path string as getSdFile and creates the folder with mkdir if it is absent.
	 * mkdir makes only the last level, and the path is returned even if creation fails.
	 */
	public static String attachmentDefaultPath() {
		String sdcardPath = Environment.getExternalStorageDirectory()
				.toString();
		String attachmentDefaultPath = sdcardPath + "/CaMail";
		File folder = getSdFile();
		if (!folder.exists()) {
			boolean value = folder.mkdir();
			System.out.println(value);
		}

		return attachmentDefaultPath;
	}

	public static Bitmap getAttachmentBitMap(String path) {
		Bitmap bm = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the image bounds without allocating pixels, so the sample size
		// can be chosen before the real decode.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.inJustDecodeBounds = false;
		// The sample size is the height divided by 200, truncated, and at least 1: a 1000 px tall
		// image gives 5 and a 150 px one gives 1. The decoder may round it down to a power of two.
		int sampleSize = (int) (opt.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		opt.inSampleSize = sampleSize;
		bm = BitmapFactory.decodeFile(path, opt);
		return bm;
	}

	/**
	 * Positions matter: FileImageResource returns entries by index, and the last entry is the
	 * fallback icon.
	 */
	public static int[] resourceID = {
		R.drawable.attach_ai, 
		R.drawable.attach_apk,
		R.drawable.attach_audio, 
		R.drawable.attach_compress,
		R.drawable.attach_html,
		R.drawable.attach_image,
		R.drawable.attach_pdf,
		R.drawable.attach_ppt,
		R.drawable.attach_ps,
		R.drawable.attach_txt,
		R.drawable.attach_video, 
		R.drawable.attach_word,
		R.drawable.attach_xls,
		R.drawable.attach_default,
		};
	/**
	 * Matching is exact and case-sensitive, so "JPG" or ".jpg" gets the default icon. A null suffix throws.
	 */
	public static int FileImageResource(String suffix) {
		if (suffix.equals("ai") || suffix.equals("aif")) {
			return resourceID[0];
		}

		if (suffix.equals("apk")) {

			return resourceID[1];
		}
		if (suffix.equals("au") || suffix.equals("m2a") || suffix.equals("m3a")
				|| suffix.equals("m3u") || suffix.equals("mp3")
				|| suffix.equals("wav") || suffix.equals("wma")) {
			return resourceID[2];
		}

		if (suffix.equals("rar") || suffix.equals("z") || suffix.equals("cab")) {
			return resourceID[3];
		}
		if (suffix.equals("html") || suffix.equals("htm")
				|| suffix.equals("stm")) {
			return resourceID[4];
		}

		if (suffix.equals("jpeg") || suffix.equals("jpe")
				|| suffix.equals("jpg") || suffix.equals("png")
				|| suffix.equals("bmp")) {
			return resourceID[5];
		}

		if (suffix.equals("pdf")) {
			return resourceID[6];
		}
		if (suffix.equals("ppt") || suffix.equals("pptm")
				|| suffix.equals("pptx")) {
			return resourceID[7];
		}

		if (suffix.equals("psd") || suffix.equals("ps")
				|| suffix.equals("psb") || suffix.equals("psf")) {
			return resourceID[8];
		}
		if (suffix.equals("txt")) {
			return resourceID[9];
		}

		if (suffix.equals("pyv") || suffix.equals("wm") || suffix.equals("wmv")
				|| suffix.equals("wmx") || suffix.equals("wmz")
				|| suffix.equals("3gp") || suffix.equals("avi")
				|| suffix.equals("f4v") || suffix.equals("flv")
				|| suffix.equals("h264") || suffix.equals("mp4")
				|| suffix.equals("mov")) {
			return resourceID[10];
		}

		if (suffix.equals("doc") || suffix.equals("docx")) {
			return resourceID[11];
		}
		if (suffix.equals("xlsb") || suffix.equals("xls")
				|| suffix.equals("xlsm") || suffix.equals("xlsx")) {
			return resourceID[12];
		}

		return resourceID[13];

	}

	

	
	/**
	 * Matches the address exactly, and case-sensitively, against each configured account's email.
	 */
	public static boolean checkAccountExists(Context context,String email) {
		List<Account> accountArrayList = Preferences.getPreferences(context)
				.getAccounts();

		for (Account account : accountArrayList) {
			if (email.equals(account.getEmail())) {
				return true;
			}
		}

		return false;
	}

	public static boolean checkKeyExists(String keyAccount) {
		boolean value = false;
		try {
			// The key counts as present when this lookup returns without a SecEngineException. The
			// returned info is discarded, and other exception types propagate.
			UKeyManageInterface.getInstance().getPrivateInfo(keyAccount);
			value = true;
		} catch (SecEngineException e) {

			e.printStackTrace();
		}
		return value;
	}
	
	public static void addAccountContact(Context context,String alias,String email) {

		ContentValues values = new ContentValues();

		values.clear();

		values.put(ContactDbManager.person, alias);
		values.put(ContactDbManager.address, email);

		// The database is opened outside the try, so a failure here reaches the caller; an
		// exception from insert or close is only printed.
		ContactDbManager.getInstance(context).open();

		try {
			ContactDbManager.getInstance(context).insert(null, values);
			ContactDbManager.getInstance(context).close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            被删除文件的路径
	 * @return 文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false for directories and missing paths, so deleteDirectory must handle
		// subfolders itself.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/***
	 * 删除文件夹以及目录下文件的方法
	 * 
	 * @param filePath
	 *            文件夹路径
	 * @return boolean 文件夹删除成功返回true，否则返回false
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;
		// 如果filePath不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		// listFiles returns null on an I/O error, and that is treated as failure.
		File[] files = dirFile.listFiles();
		if (files == null) {
			return false;
		}
		// 遍历删除文件夹下的所有文件(包括子目录)
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				// Stops at the first child that cannot be removed. Children already deleted stay
				// deleted, and the directory itself is kept.
				if (!flag) {
					break;
				}
			} else {
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		// An empty directory skips the loop with flag still true and is deleted directly.
		if (!flag) {
			return false;
		}
		// 删除当前空目录
		return dirFile.delete();
	}
	 /**
	  * Removes the whole CaMail path, whether it is a file or a directory tree; a missing path
	  * returns false.
	  */
	 public static boolean DeleteFolder() {
	        File file = getSdFile();
	        if (!file.exists()) {
	            return false;
	        } else {
	            if (file.isFile()) {
	                // 为文件时调用删除文件方法
	                return deleteFile(file.getAbsolutePath());
	            } else {
	                // 为目录时调用删除目录方法
	                return deleteDirectory(file.getAbsolutePath());
	            }
	        }
	    }
	 public static String getVersion(Context context) {
	        // Stays null when the package lookup throws, so callers receive null rather than an
	        // exception.
	        String version=null;
	        try {
	            PackageManager manager = context.getPackageManager();
	            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	            version = info.versionName;
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        return version;
	    }

}
