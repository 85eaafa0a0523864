/*
 * Shows an update screen, then on a background thread fetches an XML picture list, parses it and
 * downloads each picture into the app folder, skipping names already present. The worker never
 * touches views: it posts numbered messages to handler, which updates the text, image and progress
 * bar. On finish, skip or failure, handler sends 1 to the activity's myHandler. The stored version
 * is written only when progress reaches 100, which happens only after the last picture of a
 * non-empty list.
 */
package com.evlenex.beautygirl.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenex.beautygirl.FileUtils;
import com.evlenex.beautygirl.HttpDownloader;
import com.evlenex.beautygirl.MainActivity;
import com.evlenex.beautygirl.R;
import com.evlenex.beautygirl.UrlPullParse;
import com.evlenex.beautygirl.modle.PhotoModle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class UpdateView {
	private Thread downloadThread = null;
	public MainActivity father = null;
	private Message msg = null;
	private ImageView imageView = null;
	public TextView textView = null;
	public ProgressBar progressBar = null;
	/**
	 * Views are looked up after setContentView, so the layout must hold the textView, imageView
	 * and progressBar ids. handler is a field initializer, so it is already set when the thread
	 * started at the end of this constructor first uses it.
	 */
	public UpdateView(MainActivity mainActivity) {
		father = mainActivity;
		father.setContentView(R.layout.updateview);
		textView = (TextView) father.findViewById(R.id.textView);
		imageView = (ImageView) father.findViewById(R.id.imageView);
		textView.setText("开始检查更新列表");
		progressBar = (ProgressBar) father.findViewById(R.id.progressBar);
		downloadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpDownloader httpDownloader = new HttpDownloader();
				FileUtils fileUtils = new FileUtils();
				String resultful = httpDownloader.download("http://photos.example/photoUrl.xml");
				List<PhotoModle> picList = null;
				try {
					// A list that could not be fetched or parsed leaves picList null.
					picList = resultful == null ? null : UrlPullParse.parse(resultful);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (picList == null) {
					handler.sendEmptyMessage(9);
					return;
				}
				// A matching version means the local library is current, so message 8 ends the
				// work without downloading anything.
				if (father.getVersion().equals(father.updatetime)) {
					handler.sendEmptyMessage(8);
				} else {
					// This message carries no object, so handler clears the image view before the
					// first picture arrives.
					handler.sendEmptyMessage(7);
					List<String> nameList = new ArrayList<String>();
					// Local file names are read from the app folder under getSDPath() and used
					// below to skip pictures that already exist.
					String path = father.getSDPath();
					File path1 = new File(path + "/" + father.document);
					nameList = father.filename(path1);
					for (int i = 0; i < picList.size(); i++) {
						Bitmap photo = httpDownloader.getBitMap(picList.get(i)
								.getUrl());
						msg = Message.obtain(handler, 7, photo);
						handler.sendMessage(msg);
						// count local files that already have this picture's name
						int j = 0;
						for (int m = 0; m < nameList.size(); m++) {
							if (picList.get(i).getName()
									.equals(nameList.get(m)))
								j++;
						}
						// A picture is written only when no local file has its name and the name
						// resolves inside path1. A name such as "../x" is skipped but still counts
						// toward progress. A picture that could not be downloaded or written ends
						// the update with message 9, before the version is stored.
						if (j == 0 && isInFolder(path1, picList.get(i).getName())) {
							File file = photo == null ? null : fileUtils.write2SDFromInput(
									father.document
									, picList.get(i).getName(), photo);
							if (file != null && file.isFile()){
								// Progress is a truncated percentage: with 3 pictures it goes 33,
								// 66, 100. The last step is always n*100/n = 100, which makes
								// handler store the version.
								msg = Message.obtain(handler, 6, (i + 1) * 100
										/ picList.size());
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(9);
								return;
							}
						} else {
							msg = Message.obtain(handler, 6, (i + 1) * 100
									/ picList.size());
							handler.sendMessage(msg);
						}
					}
				}
			}
		});
		downloadThread.start();
	}

	/**
	 * Returns true only when the canonical parent of folder/name is the canonical folder itself:
	 * "a.jpg" passes, and "sub/a.jpg" fails because its parent is the subfolder. A null name or an
	 * I/O error while resolving gives false.
	 */
	private static boolean isInFolder(File folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			File parent = new File(folder, name).getCanonicalFile().getParentFile();
			return parent != null && parent.equals(folder.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	// 6: download progress, 7: show downloaded picture, 8: already up to date, 9: update failed
	private Handler handler = new Handler() {
		// Runs on the thread whose Looper the no-argument Handler bound to when this object was
		// built. Message 6 at 100, message 8 and message 9 each send 1 to myHandler; message 7
		// never does.
		public void handleMessage(Message msg) {
			if (msg.what == 6) {
				textView.setText("图片下载中……");
				progressBar.setProgress(((Integer) msg.obj).intValue());
				if (progressBar.getProgress() == 100) {
					textView.setText("下载完毕");
					father.writeVersion(father.updatetime);
					father.myHandler.sendEmptyMessage(1);
				}
			}
			if (msg.what == 7) {
				textView.setText("开始下载图片");
				imageView.setImageBitmap((Bitmap) msg.obj);
			}
			if (msg.what == 8) {
				textView.setText("图片库已是最新的，无需更新");
				father.myHandler.sendEmptyMessage(1);

			}
			if (msg.what == 9) {
				textView.setText("更新失败");
				Toast.makeText(father, "更新失败", Toast.LENGTH_SHORT).show();
				father.myHandler.sendEmptyMessage(1);
			}

		}
	};
}
