/*
 * Gathers file helpers: existence, size, delete, move, rename and copy checks on paths, plus text
 * and byte reads and writes. Static methods work on plain paths or streams and keep no state
 * between calls. appendToFile, writeToFile and readFromFile run only while external storage is
 * mounted, and they create the file and its folders through ensureFileExists first.
 * writeInternalFile and readInternalFile use the app's private storage through the Context, with
 * the charset field.
 */
package com.ralvodor.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * 文件帮助类
 * 
 * 1、文本文件的读写操作 2、二进制文件的读写
 */
public class FileUtil {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static FileUtil instance;

	public static FileUtil getInstance(){
		if (instance==null) {
			instance = new FileUtil();
		}
		return instance;
	}

	private FileUtil() {
	}

	/**
	 * Teacher下载路径.
	 */
	public static final String teacherDownloadPath = Environment.DIRECTORY_DOWNLOADS + File.separator + "com.ralvodor.teacher";

	/**
	 * Log tag for the LogUtil.info calls in this class.
	 */
	public static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * Encoding used only by writeInternalFile and readInternalFile.
	 */
	private static String charset = "UTF-8";

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()){
			// A missing file counts as deleted, so true is returned when there is nothing to
			// remove.
			return file.delete();
		}
		return true;
	}

	/**
	 * 删除文件和文件夹 , 注意递归不建议使用用此方法删除较大的文件夹并且不宜在主线程里调用
	 * @param 	file//传递的为文件夹则删除文件夹内容，文件夹也会被删除；传递的是文件单指向删除文件
	 */
	public static void deleteRecursive(File file){
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles != null) {
				// Children go first, because File.delete removes only an empty directory.
				for (File childFile : childFiles) {
					deleteRecursive(childFile);
				}
			}
			file.delete();
		} else {
			file.delete();
		}
	}


	/**
	 * 获取文件大小
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		// A missing path gives 0, the same as an empty file.
		if (!file.exists()) {
			return 0;
		}
		return file.length();
	}

	public static boolean writeStringToFile(String filePath, String fileText) {
		if (filePath == null || "".equals(filePath.trim())) {
			return false;
		}

		// Creates the parent folders first; if any of them can't be made, nothing is written.
		if (!makeDirs(filePath)) {
			return false;
		}

		OutputStreamWriter out = null;
		FileOutputStream fOut = null;
		File file = new File(filePath);
		try {
			fOut = new FileOutputStream(file);
			// This writer uses the platform default encoding, not the charset field.
			out = new OutputStreamWriter(fOut);
			out.append(fileText);
			// Closing the writer flushes its buffered text into fOut; fOut is closed again in the
			// finally block in case an error came earlier.
			out.close();
		} catch (Exception e) {
			LogUtil.warn("写文件失败", e);
			return false;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 确保文件所在目录是存在.
	 * <pre>
	 *  /a/b/c.file  --> (folder /a/b exists)
	 * </pre>
	 */
	public static boolean makeDirs(String filePath) {
		if (filePath == null || "".equals(filePath.trim())) {
			return false;
		}

		// The last part is the file name, so the loop stops before it and skips the empty parts
		// from leading or doubled slashes: "/a/b/c.file" checks "/a" and then "/a/b".
		String[] pathParts = filePath.split("/");

		String tempPath = "";
		for (int i = 0; i < pathParts.length - 1; i++) {
			if (pathParts[i] == null || pathParts[i].equals("")) {
				continue;
			}
			// Each prefix starts with "/", so a path without a leading slash is still built from
			// the root.
			tempPath += "/" + pathParts[i];
			if (!FileUtil.fileExists(tempPath)) {
				File dir = new File(tempPath);
				// mkdir makes one level at a time, which works because the parent level was
				// handled in the pass before.
				if (!dir.mkdir()) {
					return false;
				}
			}
		}
		return true;
	}

	public static byte[] readStream(InputStream inStream) {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
		// Reads until end of stream; after an IOException the bytes read so far are still
		// returned. The stream is left open for the caller.
		while ((len = inStream.read(buffer)) >= 0) {
				outSteam.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return outSteam.toByteArray();
	}

	
	/**
	 * 拷贝流
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] b = new byte[1024];
		int read;
		// Neither stream is flushed or closed here; the caller owns both.
		while ((read = in.read(b)) != -1)
		{
			out.write(b, 0, read);
		}
	}

	/**
	 * 移动文件到某文件夹
	 * @param file
	 * @param dirPath 此路径为目录.
	 * @return true--success,false--fail
	 */
	public static boolean moveFileToDir(File file, String dirPath) {
		File dir = new File(dirPath);
		// The file keeps its name in the new folder; the result is the value of renameTo, and
		// nothing is copied if it fails.
		return file.renameTo(new File(dir, file.getName()));
	}
	
	/**
	 * 移动文件到某文件夹
	 * @param filePath
	 * @param dirPath 此路径为目录.
	 * @return true--success,false--fail
	 */
	public static boolean moveFileTo(String filePath, String dirPath) {
		File file = new File(filePath);
		File dir = new File(dirPath);
		return file.renameTo(new File(dir, file.getName()));
	}

	public static void copyFile(Context context, String fromPath, String toPath) throws IOException {

		// Delegates the copy to copyFileByChannel.
		copyFileByChannel(fromPath, toPath);
	}

	public static void copyFileByChannel(String fromPath, String toPath) throws IOException {
		long oldTime = System.currentTimeMillis();
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		try {
			// Open and transfer errors are printed here and then passed on to the caller.
			fromChannel = new FileInputStream(fromPath).getChannel();
			toChannel = new FileOutputStream(toPath).getChannel();
			// One transferFrom call, covering the source size from position 0 of the target.
			toChannel.transferFrom(fromChannel, 0, fromChannel.size());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fromChannel!=null){
				try {
					fromChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (toChannel!=null){
				try {
					toChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The elapsed time is logged on success and on failure alike.
			long currTime = System.currentTimeMillis();
			LogUtil.error("Copy--file--用时->"+(currTime-oldTime));
		}
	}

	public static void copyFileWithLog(File src,String dstPath) throws IOException {
		// A missing source does nothing and throws nothing.
		if (src.exists()){
			InputStream in = new FileInputStream(src);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(dstPath);
				byte[] buffer = new byte[1444];
				int read =0,total = 0;
				while ((read = in.read(buffer)) != -1) {
					total +=read;
					// Logs the running byte total after each chunk of up to 1444 bytes.
					LogUtil.verbose(total+"");
					out.write(buffer, 0, read);
				}
			} finally {
				// The nested finally closes out even if in.close throws.
				try {
					in.close();
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}
		}
	}

	
	/**
	 * 判断SDCard是否是可用的.
	 *
	 * @return 返回ture为可用，false为不可用.
	 */
	private boolean isSdCardMounted() {
		boolean isMounted = false;
		try {
		    // Only MEDIA_MOUNTED counts as usable; an exception here also leaves the result false.
		    if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
		        isMounted = true; //可以使用
		    } else {
		        LogUtil.info(TAG, "SDCard无法正常使用...");
		        isMounted = false; //不可使用
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMounted;
	}
	
    private boolean ensureFileExists(String filePath) {
        try {
            // 获得该文件所在的路径
            int pos = filePath.lastIndexOf("/");
            // Keeps everything up to and including the last "/", so "/x/y/z.txt" gives "/x/y/".
            String parentFile = filePath.substring(0, pos+1);
            File file = new File(parentFile);
            // 如果该文件夹不存在建立一个
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            // 如果该文件不存在建立一个
            file = new File(filePath);
            if (!file.exists() && !file.isFile()) {
                file.createNewFile();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Returns false on every path; the callers shown here ignore the result.
        return false;
    }
    
    /**
     * 追加内容到到文件.
     */
    public boolean appendToFile(String content, String filePath) {
        try {
        	// A null content is written as an empty string.
        	if(content == null) content = "";
            if(this.isSdCardMounted()) {
	        	this.ensureFileExists(filePath);
	            // The second argument true opens the file in append mode.
	            FileWriter fw = new FileWriter(new File(filePath),true);  
	            try {
	                fw.write(content);
	                fw.flush();
	            } finally {
	                fw.close();
	            }
	            return true;
	        }
            else {
            	return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 某个文件中写入内容.
     */
    public boolean writeToFile(String content, String filePath) {
        try {
        	if(content == null) content = "";
            if(this.isSdCardMounted()) {
	        	this.ensureFileExists(filePath);
	            // The second argument false truncates the file before writing.
	            FileWriter fw = new FileWriter(new File(filePath),false);  //true代表追加的方式，false代表覆盖的方式。
	            try {
	                fw.write(content);
	                fw.flush();
	            } finally {
	                fw.close();
	            }
	            return true;
	        }
            else {
            	return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Held as a field rather than a local, so the instance keeps a reference to its most recent
     * reader.
     */
    private BufferedReader reader;
    
    /**
     * 从文件中读取内容
     */
    public String readFromFile(String filePath) {
    	String resultData = null;
        if(this.isSdCardMounted()) {
        	// A missing file is created first, so it reads as "" rather than failing.
        	this.ensureFileExists(filePath);
            try {
                reader = new BufferedReader(new FileReader(new File(filePath)));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line breaks, so "a\nb" comes back as "ab".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultData = buffer.toString();
                if(resultData != null) {
                	if(resultData.equals("")) {
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null when storage is not mounted or when reading fails before the text is built.
        return resultData;
    }

	public String readTail(String filePath, int tailSize) {
		StringBuilder tailString = new StringBuilder();
		RandomAccessFile rf = null;
		try {
			rf = new RandomAccessFile(filePath, "r");
			long filePointerTail = rf.length();
			// 最多读取指定大小
			int maxReadSize = (int) (filePointerTail >= tailSize
										? tailSize
										: filePointerTail);
			byte[] tailBytes = new byte[maxReadSize];
			// The pointer is 0 right after opening, so this seeks to length minus maxReadSize: 10
			// - 4 = 6 in the example.
			rf.seek(rf.getFilePointer() + filePointerTail - maxReadSize);// 直接跳转到指定字节处
			rf.read(tailBytes);
			tailString.append(new String(tailBytes,"UTF-8"));
			rf.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rf != null) {
				try {
					rf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A missing or unreadable file gives an empty string.
		return tailString.toString();
	}


	public boolean isFile(String filePath) {
		try {
			File file = new File(filePath);
			if(file.exists()) {
				// True only for an existing regular file; a directory gives false.
				if(file.isFile()) {
					return true;
				}
			 }
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	/**
     * 修改文件的名称.
     */
    public String renameTempFile(String filePath) {
        try {
	        File file = new File(filePath);
	        if(file.exists()) {
	        	if(file.isFile()) {
			        LogUtil.info(TAG, "修改前文件名称是：" + file.getName());
			        // String.replace removes every "_temp" in the whole path, including folder
			        // names: "/d/a_temp.mp4" becomes "/d/a.mp4".
			        String newFilePath = filePath.replace("_temp", "");
			        LogUtil.info(TAG, "newPath="+newFilePath);
			        //重命名文件
			        File newFile = new File(newFilePath);
			        //修改文件名
			        LogUtil.info(TAG, "修改后文件名称是：" + newFile.getName());
			        if(file.renameTo(newFile)){
			        	LogUtil.info(TAG, "修改成功!");
			        	return newFile.getPath();
			        }
			        else{
			        	LogUtil.info(TAG, "修改失败!");
			        }
	        	}
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the file is missing, is not a regular file, the rename fails or an exception
        // occurs.
        return null;
    }

    /**
     * 修改文件名称.
     * @param filePath
     * @param newFilePath
     * @return
     */
	public static String renameFile(String filePath,String newFilePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				if (file.isFile()) {
					LogUtil.info(TAG, "修改前文件名称是：" + file.getName());
					LogUtil.info(TAG, "newPath=" + newFilePath);
					//重命名文件
					File newFile = new File(newFilePath);
					//修改文件名
					LogUtil.info(TAG, "修改后文件名称是：" + newFile.getName());
					if (file.renameTo(newFile)) {
						LogUtil.info(TAG, "修改成功!");
						return newFile.getPath();
					} else {
						LogUtil.info(TAG, "修改失败!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the new path only when renameTo succeeds; otherwise null.
		return null;
	}
	 
    /**
     * 保存内容到文件中.
     */
    public static boolean writeInternalFile(String fileName, String content, Context context) {
        boolean isSuccess = false;
        try {
        	if(content != null) {
        		"".equals(content);
        	}
            // MODE_PRIVATE replaces any existing file of that name in the app's own files folder.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // A null content throws here; the catch turns it into false.
                fos.write(content.getBytes(charset));
            } finally {
                fos.close();
            }
            isSuccess = true;
        } catch (Exception e) {
        	isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }
    
    /**
     * 读取内部存储文件中的内容.
     */
    public static String readInternalFile(String fileName, Context context) {
        String content = "";
        try {
            // Existence is checked on getFilesDir plus the name, the same place openFileInput
            // reads from.
            String parentFile = context.getFilesDir().getPath();
            LogUtil.info(TAG, "filePath="+parentFile);
            File file = new File(parentFile + File.separator + fileName);
            if(file.exists()) {
            	if(file.isFile()) {
                    FileInputStream is = context.openFileInput(fileName);
                    try {
        		        // The buffer is sized from available() and filled with one read call.
        		        byte [] buff = new byte[ is.available() ];
        		        is.read( buff );
        		        return new String( buff, charset );
                    } finally {
        		        is.close();
                    }
            	}
                else {
                	LogUtil.info(TAG, "不存在该文件!");
                }
            }
            else {
            	LogUtil.info(TAG, "不存在该文件!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info(TAG, e.getMessage());
        }
        // An empty string when the file is missing, is not a file, or reading fails.
        return content;
    }
    
    private static void copyAndClose(InputStream in, OutputStream out) {
        // A null stream returns at once, so the other stream is left open.
        if (in == null || out == null) {
            return;
        }
        byte[] buf = new byte[1024];
        int count;
        try {
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                // Flushes and closes out, then closes in, even after a read error.
                out.flush();
                out.close();
                in.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

	/** Tells the media store about a video file, so that galleries list it. */
	public static void registerVideoFile(String path, android.content.Context context) {
		// Every path is passed with the "video/mp4" type, and no completion callback is given.
		android.media.MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/mp4"}, null);
	}

	/** The path of the named folder in the app's folder. */
	public static String getDirectory(String name) {
		// Only builds the path string; no folder is created here.
		return StorageUtils.getAppDir() + File.separator + name;
	}
}
