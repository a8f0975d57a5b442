/*
 * Fetches a file over HTTP with several threads: run first reads the content length, splits it
 * into equal blocks and starts one BlockDownloader per block, all writing to the same save path.
 * It then polls the block threads once a second, summing their downloaded sizes for onProgress. It
 * calls onFinished once the sum reaches the length, and onFailed when any block fails, the length
 * is unknown or an exception is thrown.
 */
package com.opensource.download;

import com.vallalor.common.util.AppLogger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {
	private String urlString;

	private String savePath;
	private int threadCount;

	private DownloadListener listener;

	private int blockLength;

	public FileDownloader(String urlString, int threadCount, String savePath, DownloadListener listener) {
		this.urlString = urlString;
		this.threadCount = threadCount;
		this.savePath = savePath;
		this.listener = listener;
	}

	@Override
	public void run() {
		BlockDownloader[] loaders = new BlockDownloader[threadCount];
		try {
			URL url = new URL(urlString);

			AppLogger.log(this, "download file http path:" + urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			// getContentLength gives -1 when the server sends no length, which takes the failure
			// branch below.
			int fileSize = connection.getContentLength();
			connection.disconnect();

			if (fileSize > 0) {
				listener.onFileSize(fileSize);

				// Ceiling division so the blocks cover the whole file: 10 bytes over 3 threads
				// gives 10 / 3 + 1 = 4-byte blocks. A threadCount of 0 throws ArithmeticException
				// here, after onFileSize has already been called, and ends in onFailed.
				blockLength = (fileSize % threadCount) == 0 ? fileSize / threadCount : fileSize / threadCount + 1;

				AppLogger.log(this, "fileSize:" + fileSize + "  blockSize:");

				File file = new File(savePath);
				for (int i = 0; i < loaders.length; i++) {
					loaders[i] = new BlockDownloader(url, file, blockLength, i + 1);
					loaders[i].setName("Thread:" + i);
					loaders[i].start();
				}

				boolean finished = false;
				int downloadedSize = 0;
				while (!finished) {
					finished = true;
					downloadedSize = 0;
					for (BlockDownloader loader : loaders) {
						downloadedSize += loader.getDownloadedSize();

						if (!loader.isFinished()) {
							finished = false;
						}

						// One failed block ends polling at once with a single onFailed call.
						if (loader.isFailed()) {
							listener.onFailed();
							return;
						}
					}

					listener.onProgress(downloadedSize);

					// Judged by byte count, apart from the finished flags; it fires once.
					if (downloadedSize >= fileSize) {
						listener.onFinished(file);
						break;
					}

					Thread.sleep(1000);
				}
				AppLogger.log(this, " all of downloadSize:" + downloadedSize);

			} else {
				listener.onFailed();
				System.out.println("读取文件失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onFailed();
		}
	}

	public interface DownloadListener {
		void onFailed();

		void onFinished(File file);

		void onProgress(int size);

		void onFileSize(int size);
	}

}
