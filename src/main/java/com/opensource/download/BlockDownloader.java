/*
 * Downloads one block of a URL on its own thread and writes it into a shared file at the block's
 * offset, so several instances can fill one file in parallel. Another thread polls the volatile
 * count and flags to follow progress: finished is set after the stream ends, failed after any
 * Exception.
 */
package com.opensource.download;

import com.vallalor.common.util.AppLogger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads block n (counted from 1) of blockLength bytes with an HTTP Range request and writes it
 * into the file at the block's offset.
 */
public class BlockDownloader extends Thread {
	private URL url;
	private File file;
	private int blockLength;
	private int blockNo;

	private volatile int downloadedSize;
	private volatile boolean finished;
	private volatile boolean failed;

	public BlockDownloader(URL url, File file, int blockLength, int blockNo) {
		this.url = url;
		this.file = file;
		this.blockLength = blockLength;
		this.blockNo = blockNo;
	}

	@Override
	public void run() {
		// Block 3 of 4 bytes gives start 8 and end 11, an inclusive HTTP range; the long cast
		// keeps offsets past 2 GB from overflowing int.
		long start = (long) blockLength * (blockNo - 1);
		long end = start + blockLength - 1;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
			InputStream in = connection.getInputStream();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			out.seek(start);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadedSize += len;
			}
			out.close();
			in.close();
			finished = true;
		} catch (Exception e) {
			AppLogger.log(this, "block " + blockNo + " failed: " + e);
			failed = true;
		}
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isFailed() {
		return failed;
	}
}
